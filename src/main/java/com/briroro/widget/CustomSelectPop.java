/*
 * Empty class declared with no fields, methods or behaviour yet.
 */
package com.briroro.widget;

public class CustomSelectPop {
}
