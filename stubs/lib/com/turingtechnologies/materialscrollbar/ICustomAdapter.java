// Stand-in for MaterialScrollBar (not served): an adapter that names a row by a string.
package com.turingtechnologies.materialscrollbar;

public interface ICustomAdapter {
    String getCustomStringForElement(int element);
}
