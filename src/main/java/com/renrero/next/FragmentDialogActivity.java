/*
 * Tablet dialog activity subclass that adds no members of its own.
 */
package com.renrero.next;

public class FragmentDialogActivity extends TabletDialogActivity {}
