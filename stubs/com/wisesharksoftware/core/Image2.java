// Stand-in for the maker's processing library (com.wisesharksoftware.core): the native image type,
// named by ProcessingCallback only.
package com.wisesharksoftware.core;

public class Image2 {
}
