/*
 * Checks one stored ID, loaded with source 0, for the given type.
 */
package com.tencent.omgid.business;

import com.tencent.omgid.storage.OmgIdStorage;

public class OmgidCheckResult extends CheckResult {
	public OmgidCheckResult(OmgIdStorage omgIdStorage, int biz) {
		super(omgIdStorage, 0, biz);
	}
}
