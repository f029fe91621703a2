/*
 * Shows a checkable list of a search condition's values and sends the chosen ones back. onCreate
 * finds the views, wires the listeners, then loads data. initData copies the values from the
 * search_condition extra, drops the first entry named 不限, and splits the condition's dash-joined
 * id into preselected ids for the adapter. Item clicks add or remove ids in selectedIds. OK
 * rebuilds the condition's content and id from that list and returns it with RESULT_OK; the back
 * button and system back return RESULT_CANCELED.
 */
package com.tencent.qqhouse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tencent.qqhouse.R;
import com.tencent.qqhouse.model.pojo.SearchCondition;
import com.tencent.qqhouse.model.pojo.SearchConditionValue;
import com.tencent.qqhouse.ui.BaseActivity;
import com.tencent.qqhouse.ui.adapter.CheckListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button btn_back;

    private CheckListAdapter adapter;

    private ListView unitListView;

    private Button okButton;

    private List<SearchConditionValue> conditionValues = null;

    private List<SearchConditionValue> selectedValues = null;

    /**
     * Ids of checked values, kept in preselection order and then click order; this order sets the
     * order of the returned content and id.
     */
    private List<String> selectedIds = null;

    private SearchCondition searchCondition = null;

	private void initViews() {
		btn_back = (Button) findViewById(R.id.btn_back);
		okButton = (Button) findViewById(R.id.btn_ok);
		unitListView = (ListView) findViewById(R.id.lv_unit_list);
	}

	private void setListeners() {
		btn_back.setOnClickListener(this);
		okButton.setOnClickListener(this);
		unitListView.setOnItemClickListener(this);
	}

	private void initData() {
		conditionValues = new ArrayList<SearchConditionValue>();
		selectedValues = new ArrayList<SearchConditionValue>();
		selectedIds = new ArrayList<String>();
		searchCondition = (SearchCondition) getIntent().getSerializableExtra("search_condition");

		if (null != searchCondition && null != searchCondition.getValue()) {
			conditionValues.addAll(searchCondition.getValue());

			// Only the first entry named 不限 is removed, and the loop breaks right after the
			// remove, so the iterator never steps over the changed list.
			Iterator<SearchConditionValue> iterator = conditionValues.iterator();
			SearchConditionValue silimitValue = null;
			while (iterator.hasNext()) {
				silimitValue = iterator.next();
				if ("不限".equals(silimitValue.getName())) {
					conditionValues.remove(silimitValue);
					break;
				}
			}

			String id = searchCondition.getId();
			if (!TextUtils.isEmpty(id)) {
				// The stored id is a dash-joined list: "3-7" preselects "3" and "7". A null or
				// empty id preselects nothing.
				String[] ids = id.split("-");
				for (int i = 0; i < ids.length; i++) {
					selectedIds.add(ids[i]);
				}
			}
		}
		adapter = new CheckListAdapter(this, selectedIds);
		adapter.setData(conditionValues);
		unitListView.setAdapter(adapter);
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.scale_in, R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		if (btn_back == v) {
			setResult(Activity.RESULT_CANCELED);
			closeActivity();
		} else if (okButton == v) {
			Intent intent = new Intent();
			// Each selected id is matched against the listed values in selection order. An id that
			// matches no listed value adds nothing.
			int selectedSize = selectedIds.size();
			for (int i = 0; i < selectedSize; i++) {
				String selectedId = selectedIds.get(i);
				for (int j = 0; j < conditionValues.size(); j++) {
					SearchConditionValue value = conditionValues.get(j);
					if (selectedId.equals(value.getId())) {
						selectedValues.add(value);
					}
				}
			}

			// Names are joined with spaces and ids with dashes: values A(3) and B(7) give content
			// "A B" and id "3-7". With nothing selected, both are empty.
			String content = "";
			String id = "";
			for (int i = 0; i < selectedValues.size(); i++) {
				SearchConditionValue value = selectedValues.get(i);
				if (0 != i) {
					content = content + " ";
					id = id + "-";
				}
				content = content + value.getName();
				id = id + value.getId();
			}

			searchCondition.setContent(content);
			searchCondition.setId(id);

			intent.putExtra("search_condition", searchCondition);
			setResult(Activity.RESULT_OK, intent);
			closeActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_list);
		initViews();
		setListeners();
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes conditionValues directly, so the adapter has to show the values in the
		// same order as this list.
		String selectedId = conditionValues.get(position).getId();
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_unit_checkbox);
		// The checkbox is toggled here, not by its own click. Its new state decides whether the id
		// is added or removed; remove drops one equal string.
		checkBox.toggle();
		if (checkBox.isChecked()) {
			selectedIds.add(selectedId);
		} else {
			selectedIds.remove(selectedId);
		}
	}
}
