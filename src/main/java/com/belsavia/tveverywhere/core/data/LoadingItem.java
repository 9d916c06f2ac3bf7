package com.belsavia.tveverywhere.core.data;

/**
 * The card a remote section shows until its items are loaded.
 */
public class LoadingItem {
}
