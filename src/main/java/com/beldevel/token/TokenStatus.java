package com.beldevel.token;

import i.e.e.x.c;

/**
 * PROTECTED makes TokenManager fetch tokens and append them to URLs; OPEN skips both.
 */
public enum TokenStatus {
    @c("on") PROTECTED,
    @c("off") OPEN
}
