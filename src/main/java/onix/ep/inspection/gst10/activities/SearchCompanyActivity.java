/*
 * Searches companies by the text in the search box and returns the one the user picks to the
 * calling activity. The search button hands the activity to CompanyBusiness. onPreSearchCompany
 * shows a progress dialog and puts the typed text into the request parameters. onPostSearchCompany
 * binds the returned companies to the list, sorts them and selects the first row. Apply is enabled
 * only while the list has rows, and it ends the activity with RESULT_OK and the chosen company's
 * fields as intent extras.
 */
package onix.ep.inspection.gst10.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import onix.ep.inspection.adapters.GridItemColors;
import onix.ep.inspection.businesses.CompanyBusiness;
import onix.ep.inspection.businesses.XmlObjectsHelper;
import onix.ep.inspection.comparators.SortCompanyComparator;
import onix.ep.inspection.gst10.R;
import onix.ep.inspection.gst10.adapters.CompanyAdapter;
import onix.ep.orderimportservice.entities.Companies;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.parameters.CompaniesParameters;
import onix.ep.utils.MethodResult;
import onix.ep.utils.StringHelper;
import onix.ep.utils.UIHelper;

public class SearchCompanyActivity extends BaseAppActivity implements
		CompanyBusiness.ISearchCompanyView {
	private CompanyBusiness mBusiness;

	@Override
	protected int getResourceLayout() {
		return R.layout.activity_search_company;
	}

	@Override
	protected void onInitControls() {
		mBusiness = new CompanyBusiness();

		EditText edSearch = (EditText) findViewById(R.id.txtSearchText);
		// Focus starts in the search box so typing can begin at once.
		edSearch.requestFocus();

		// The counter shows 0 items before any search has run.
		UIHelper.displayCountOfItems(this, R.id.tvSearchTotalItems,
				R.string._items, 0);
		UIHelper.createEventClick(this, R.id.btnApply, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CompanyItem item = null;
				ListView lvResults = (ListView) findViewById(R.id.lvResults);
				// An empty or missing list leaves item null, and a null item makes the click do
				// nothing, so the activity stays open.
				if (lvResults != null && lvResults.getCount() > 0) {
					CompanyAdapter adapter = (CompanyAdapter) lvResults
							.getAdapter();
					item = adapter.getSelectedItem();
				}
				if (item != null) {
					Intent returnIntent = new Intent();
					// SearchCompanyId is always set, but the description, order number and
					// customer order number extras are added only when non-empty, so the caller
					// must treat them as optional.
					returnIntent.putExtra("SearchCompanyId",
							item.getCompanyId());
					if (!StringHelper.isNullOrEmpty(item.getFieldText()))
						returnIntent.putExtra("SearchCompanyDescription", item.getFieldText());
					if (!StringHelper.isNullOrEmpty(item.getOrderNo()))
						returnIntent.putExtra("SearchCompanyOrderNumber", item.getOrderNo());
					if (!StringHelper.isNullOrEmpty(item.getCustomerOrderNo()))
						returnIntent.putExtra("SearchCompanyCustomerOrderNumber", item.getCustomerOrderNo());
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		UIHelper.createEventClick(this, R.id.btnSearchCompany,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mBusiness.searchCompnay(SearchCompanyActivity.this);
					}
				});

		ListView lvResults = (ListView) findViewById(R.id.lvResults);
		if (lvResults != null) {
			// Single choice mode allows only one row to be chosen at a time.
			lvResults.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			UIHelper.initAdapterToListView(this, R.id.lvResults,
					R.layout.listview_row_find_one_company, CompanyAdapter.class);
			CompanyAdapter adapter = (CompanyAdapter) lvResults.getAdapter();
			// Normal and selected rows get their own background and image colours from resources,
			// and both states use the same text colour.
			GridItemColors colors = adapter.getItemColors();
			
			colors.backColor = UIHelper.getResourceInteger(this, 
					R.color.ActivitySearchCompanyGridItemBackColor);
			
			colors.imageBackColor = UIHelper.getResourceInteger(this,
					R.color.ActivitySearchCompanyGridImageBackColor);
			
			colors.textColor = UIHelper.getResourceInteger(this,
					R.color.ActivitySearchCompanyTextColor);
			
			colors = adapter.getSelectedItemColors();
			colors.backColor = UIHelper.getResourceInteger(this, 
					R.color.ActivitySearchCompanyGridSelectedItemBackColor);
			
			colors.imageBackColor = UIHelper.getResourceInteger(this, 
					R.color.ActivitySearchCompanyGridSelectedImageBackColor);
			
			colors.textColor = UIHelper.getResourceInteger(this, 
					R.color.ActivitySearchCompanyTextColor);
		}

		// The list is empty at start, so this disables Apply until a search returns rows.
		refreshStatusButton();
	}

	@Override
	protected void onDestroy() {
		mBusiness = null;
		super.onDestroy();
	}

	@Override
	public void onPreSearchCompany(CompaniesParameters params) {
		showDialogProgress(R.string.search_company_progress_find_title,
				R.string.search_company_progress_find_message, true);
		params.description = UIHelper.getTextOfControl(this,
				R.id.txtSearchText);
	}

	@Override
	public void onPostSearchCompany(MethodResult result) {
		EditText myEditText = (EditText) findViewById(R.id.txtSearchText);
		// The soft keyboard is hidden on both success and failure.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
		
		if (result.success) {
			// returnValue is cast to Companies and flattened to a list, and a null list is counted
			// as 0 items.
			Companies companies = (Companies) result.returnValue;
			ArrayList<CompanyItem> collection = XmlObjectsHelper
					.getItemList(companies);
			UIHelper.bindDataToListView(this, R.id.lvResults, collection);

			UIHelper.displayCountOfItems(this, R.id.tvSearchTotalItems,
					R.string._items,
					collection == null ? 0 : collection.size());
			// Sorting works on the rows already bound, so it must follow bindDataToListView.
			// Selecting row 0 afterwards picks the first row in sorted order.
			sortCompany();
			ListView lvResults = (ListView) findViewById(R.id.lvResults);
			if (lvResults.getCount() > 0)
				lvResults.setSelection(0);
			
			refreshStatusButton();
		} else {
			// On failure the list is cleared and the count reset, so the following refresh
			// disables Apply.
			UIHelper.displayCountOfItems(this, R.id.tvSearchTotalItems,
					R.string._items, 0);
			UIHelper.bindDataToListView(this, R.id.lvResults, null);
			refreshStatusButton();
		}
		// The dialog is hidden last, after the list, the count and the button state are updated.
		hideDialogProgress(true);
	}

	private void sortCompany() {
		ListView lvCompany = (ListView) findViewById(R.id.lvResults);
		if (lvCompany != null) {
			CompanyAdapter adapter = (CompanyAdapter) lvCompany.getAdapter();
			SortCompanyComparator sorter = new SortCompanyComparator();
			// sortDesc is switched off before the adapter's rows are sorted with
			// SortCompanyComparator.
			sorter.sortDesc = false;
			adapter.sort(sorter);
		}
	}
	
	/**
	 * Apply is enabled exactly when the adapter has at least one row; a missing list view leaves
	 * it disabled.
	 */
	private void refreshStatusButton()
	{
		ListView lvCompany = (ListView) findViewById(R.id.lvResults);
		boolean isHasCompany = false;
		if (lvCompany != null) {
			CompanyAdapter adapter = (CompanyAdapter) lvCompany.getAdapter();
			if (adapter.getCount() > 0)
				isHasCompany = true;
			else
				isHasCompany = false;
		}
		setEnableImageButton(R.id.btnApply, isHasCompany);
	}
}
