package com.renrero.next.api;

/**
 * A document as a list row shows it: its title, extension, size in bytes and date.
 */
public interface Document2 {
    String getTitle();

    String getExtension();

    int getSize();

    int getDate();
}
