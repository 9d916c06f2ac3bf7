package com.belsavia.tveverywhere.core.data;

/**
 * The card of the About section.
 */
public class AboutItem {
}
