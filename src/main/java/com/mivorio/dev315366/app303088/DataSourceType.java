/*
 * Kind of source PlayerController last set; NONE initially and after reinitialize.
 */
package com.mivorio.dev315366.app303088;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI
}
