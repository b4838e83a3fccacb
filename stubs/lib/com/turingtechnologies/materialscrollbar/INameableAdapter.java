// Stand-in for MaterialScrollBar (not served): an adapter that names a row by a letter.
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
