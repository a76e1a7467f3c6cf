/*
 * Top-level response for Jackson: a status string plus the nested VersionModel.
 */
package org.synero.android.updateapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Json
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionResult {
	public String STATU;
	public VersionModel RESULT;
}
