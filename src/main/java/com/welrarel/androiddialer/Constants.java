/*
 * An empty final class that declares no constants or members.
 */
package com.welrarel.androiddialer;

public final class Constants {
}
