// Stand-in for MaterialScrollBar (not served): an adapter that names a row by a date.
package com.turingtechnologies.materialscrollbar;

import java.util.Date;

public interface IDateableAdapter {
    Date getDateForElement(int element);
}
