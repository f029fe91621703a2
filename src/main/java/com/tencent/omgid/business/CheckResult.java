/*
 * Loads one locally stored ID and grades it as missing (0), valid (1), valid but rewritten (2) or
 * invalid (3). The grade is fixed in the constructor, and only rewrite can move it, from 1 to 2.
 * buildCode packs the grades of up to four results into a digit string for a request.
 */
package com.tencent.omgid.business;

import android.util.SparseArray;

import com.tencent.omgid.env.LocalOmgIds;
import com.tencent.omgid.storage.BizIdUtils;
import com.tencent.omgid.storage.OmgIdStorage;
import com.tencent.omgid.util.Logger;

public class CheckResult {
	private int source = 0;
	/*
	 * 0=本地不存在;1=本地有效;2=本地有效,已重写;3=本地无效
	 */
	private int result = 0;

	private OmgIdStorage store;
	private LocalOmgIds.OmgIdEntry entry = null;

	private int type = 0;

	public CheckResult(OmgIdStorage omgIdStorage, int source, int biz) {
		store = omgIdStorage;

		type = biz;
		// A null load gives result 0.
		entry = store.load(type, source);

		if (entry == null) {
			result = 0;
		} else {
			if (!entry.isValid()) {
				result = 3;
			} else {
				Logger.debug("local = " + entry);
				result = 1;
			}
		}
		Logger.debug("mCheckResult = " + result);
		this.source = source;
	}

	public int getResult() {
		return result;
	}

	public boolean isUsable() {
		return result != 0 && result != 3;
	}

	public boolean matches(LocalOmgIds.OmgIdEntry entry) {
		// isUsable guarantees this.entry is loaded, since results 1 and 2 arise only with a
		// non-null entry.
		return null != entry && isUsable()
				&& this.entry.compareTo(entry) == 0;
	}

	public void rewrite(LocalOmgIds.OmgIdEntry entry) {
		if (null != entry && !matches(entry)) {
			Logger.debug("rewrite " + BizIdUtils.typeToName(type) + " "
					+ entry.toString());
			// A missing or invalid slot keeps grade 0 or 3 even after the new entry is saved.
			if (result == 1) {
				result = 2;
			}
			store.save(type, entry);
		}
	}

	public LocalOmgIds.OmgIdEntry getEntry() {
		// After a rewrite the result is 2, so this returns null even though an entry was loaded.
		return result == 1 ? entry : null;
	}

	public String getEntryId() {
		return entry != null ? entry.getId() : "";
	}

	public static String buildCode(SparseArray<? extends CheckResult> results) {
		// Keys 0 to 3 map to digits in order, and absent keys give 0; for example, grade 1 at key
		// 0 and grade 3 at key 2 give 1030.
		String code = "0000";
		if (null != results && results.size() != 0) {
			StringBuilder builder = new StringBuilder(4);
			appendResult(builder, results.get(0));
			appendResult(builder, results.get(1));
			appendResult(builder, results.get(2));
			appendResult(builder, results.get(3));
			code = builder.toString();
		}
		return code;
	}

	public static void appendResult(StringBuilder builder,
			CheckResult checkResult) {
		if (null != checkResult) {
			builder.append(checkResult.getResult());
		} else {
			builder.append(0);
		}
	}
}
