/*
 * Replacement for the maker's share SDK (not served by any registry); see OneShareAPI.
 */
package com.brimemex.oneshare.open.builder;

public class TextSuperGroupBuilder extends AbstractOneShareBuilder<TextSuperGroupBuilder> {
}
