/*
 * Declares a single display callback for objects that show themselves.
 */
package com.lannenia.valdelia.view.commons;

public interface Displayable{
    void display();
}
