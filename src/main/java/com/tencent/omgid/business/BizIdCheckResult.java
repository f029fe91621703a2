/*
 * Checks one stored ID, loaded with source 1, for the given type.
 */
package com.tencent.omgid.business;

import com.tencent.omgid.storage.OmgIdStorage;

public class BizIdCheckResult extends CheckResult {
	public BizIdCheckResult(OmgIdStorage omgIdStorage, int biz) {
		super(omgIdStorage, 1, biz);
	}

}
