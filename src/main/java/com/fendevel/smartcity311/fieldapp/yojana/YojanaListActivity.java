/*
 * Lists scheme phases in a pull-to-refresh list backed by PhaseDetail rows cached in the app
 * database and paged in from the network through DocumentListTask. On start, cached rows are
 * loaded and their stored JSON bytes are turned back into phase and report-form objects; an empty
 * cache triggers a fetch. Paging state lives in Prefs as the last queried page, last received page
 * and page count. A pull resets that state to page 1, and the adapter calls back when the last row
 * is drawn so the next page is requested. Each successful fetch writes rows to the database and
 * then reloads the whole list from it, while failed or offline fetches step the queried page back
 * so it can be asked for again.
 */
package com.fendevel.smartcity311.fieldapp.yojana;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendevel.smartcity311.R;
import com.fendevel.smartcity311.UMApp;
import com.fendevel.smartcity311.dialogs.AlertDialog;
import com.fendevel.smartcity311.fieldapp.FieldAppHomeScreenActivity;
import com.fendevel.smartcity311.fieldapp.tasks.DocumentListTask;
import com.fendevel.smartcity311.model.PhaseDetail;
import com.fendevel.smartcity311.network.result.DocumentListResult;
import com.fendevel.smartcity311.network.result.InnerPhase;
import com.fendevel.smartcity311.network.result.InnerReportFormDef;
import com.fendevel.smartcity311.network.result.InnerYojana;
import com.fendevel.smartcity311.roadwork.ViewReportPDFActivity;
import com.fendevel.smartcity311.tasks.NetworkTask;
import com.fendevel.smartcity311.utils.CheckupUtils;
import com.fendevel.smartcity311.utils.Prefs;
import com.fendevel.smartcity311.view.TypefaceTextView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YojanaListActivity extends Activity {

	private TypefaceTextView tfTitle;
	private PullToRefreshListView lvYojana;
	private YojanaAdapter yojanaAdapter;

	private ProgressDialog pd;
	private DocumentListTask documentListTask;
	/**
	 * Rows behind the adapter and the click handlers; reassigned whole after each database read,
	 * so both read the latest list.
	 */
	private List<PhaseDetail> phaseDetails = new ArrayList<>();

	/**
	 * Header text from the optional "title" extra; stays empty when the extra is absent.
	 */
	String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yojana_list);

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			if (extras.containsKey("title"))
			{
				title = extras.getString("title", "");
			}
		}
		// Paging starts over on every creation, so a page count stored by an earlier visit cannot
		// make the last row request a page before the first response.
		resetPager();

		InitControls();
		// Any exception here is dropped; if getAll throws, phaseDetails stays the empty list it
		// was initialised with.
		try {
			Gson gson = new Gson();
			phaseDetails = UMApp.getApp().getDbHelper().getAll(PhaseDetail.class);
			if (phaseDetails != null && phaseDetails.size() > 0) {
				for (PhaseDetail phd : phaseDetails) {
					// getDocuments wrote these bytes as Gson JSON with the platform default
					// charset, and this decoding reverses that.
					phd.setPhase(gson.fromJson(
							new String(phd.getPhaseBytes()),
							new TypeToken<InnerPhase>() {
							}.getType()));
					phd.setReportFormDefination(gson.fromJson(
							new String(phd.getReportFromDefBytes()),
							new TypeToken<ArrayList<InnerReportFormDef>>() {
							}.getType()));
				}
			} else {
				// A fetch on start happens only with an empty cache; otherwise new data needs a
				// pull.
				getDocuments();
			}
		} catch (Exception e) {}


	}

	/**
	 * Returns paging to its state before any response: page 1 queried, none received and a total
	 * of 0, which hides the loading row and blocks last-row requests.
	 */
	private void resetPager() {
		Prefs prefs = UMApp.getApp().getPrefs();
		prefs.setLastQueriedPage(1);
		prefs.setLastReceivedPage(0);
		prefs.setPagesCount(0);
	}

	public void InitControls() {
		tfTitle = (TypefaceTextView) findViewById(R.id.tfTitle);
		tfTitle.setText(title);
		yojanaAdapter = new YojanaAdapter();

		lvYojana = (PullToRefreshListView) findViewById(R.id.lvYojana);
		lvYojana.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads from page 1, whose rows replace the cache; offline it only closes the
				// header.
				if (noInternet()) {
					lvYojana.onRefreshComplete();
					return;
				}
				resetPager();
				getDocuments();
			}
		});
		// Called from getView when the last row is drawn.
		yojanaAdapter.setLastPageHandler(new IEndlessAdapter() {
			@Override
			public void onLastRowShown() {
				Prefs prefs = UMApp.getApp().getPrefs();
				int lastQueriedPage = prefs.getLastQueriedPage();
				int pagesCount = prefs.getPagesCount();
				// A page count of 0 means no response has reported a total yet, so nothing is
				// requested. The page number is stored before the fetch because getDocuments reads
				// it from Prefs; a page that is not loaded steps it back (rollBackPage).
				if (pagesCount > 0 && lastQueriedPage < pagesCount) {
					// With 3 pages and page 2 queried, this asks for page 3; at page 3 of 3
					// nothing is requested.
					lastQueriedPage++;
					prefs.setLastQueriedPage(lastQueriedPage);
					getDocuments();
				}
			}
		});
		lvYojana.setAdapter(yojanaAdapter);
		lvYojana.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(YojanaListActivity.this, ViewYojanaReportActivity.class);
				// the pull-to-refresh header occupies position 0
				intent.putExtra("yojana_id",
						phaseDetails.get(position - 1).getYojanaId());
				intent.putExtra("phase_detail",
						(Serializable) phaseDetails.get(position - 1));
				startActivity(intent);
			}
		});
	}

	public interface IEndlessAdapter {
		public void onLastRowShown();
	}

	public void btnBackClicked(View view) {
		YojanaListActivity.this.finish();
	}

	/**
	 * Steps the queried page back after a page that was not loaded, and lets the next showing of
	 * the last row ask for it again.
	 */
	private void rollBackPage(int page) {
		// Page 1 is never stepped below 1. A failed page 3 stores 2, so the next last-row showing
		// increments it back to 3.
		if (page > 1)
			UMApp.getApp().getPrefs().setLastQueriedPage(page - 1);
		// Posted, so it comes after a getView that asked for the page has marked the last row shown.
		lvYojana.post(new Runnable() {
			@Override
			public void run() {
				// -1 differs from any last index, so the guard in getView lets the handler fire
				// again.
				yojanaAdapter.lastShownIssue = -1;
			}
		});
	}

	public void getDocuments() {
		if (noInternet()) {
			// Offline, the page that onLastRowShown just stored is undone and no request is made.
			rollBackPage(UMApp.getApp().getPrefs().getLastQueriedPage());
			return;
		}
		// Dismissed in the listener whether the task succeeds or fails.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		String message = "Loading Scheme list";
		pd.setMessage("Please wait...\n" + message);
		pd.show();

		documentListTask = new DocumentListTask(YojanaListActivity.this);

		// Captured as final so that a failure rolls back the page this request asked for, even if
		// Prefs changes in the meantime.
		final int lastQueriedPage = UMApp.getApp().getPrefs().getLastQueriedPage();

		documentListTask.setPage(lastQueriedPage);

		documentListTask.setListener(new NetworkTask.NetworkTaskListener() {
			@Override
			public void OnTaskCompleted(boolean success, boolean cancelled) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				// Read before the success check because the failure branch also looks at its
				// error.
				DocumentListResult res = documentListTask.getResult();
				if (!success) {
					lvYojana.onRefreshComplete();
					rollBackPage(lastQueriedPage);
					if (res != null) {
						if (res.getError() != null) {
							if (res.getError().getCode() == 104) {
								String message = res.getError().getMessage();
								if (!message.startsWith("http://")
										&& !message.startsWith("https://")) {
									message = "http://" + message;
								}

								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(message));
								startActivity(browserIntent);
							} else if (res.getError().getCode() == 302) {
								final AlertDialog dialog = new AlertDialog(
										YojanaListActivity.this);
								dialog.setMessage(res.getError().getMessage());
								dialog.setOkButtonListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();

										UMApp.getApp().getPrefs()
												.setLogged(false);

										Intent intent = new Intent(
												YojanaListActivity.this,
												FieldAppHomeScreenActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										YojanaListActivity.this.finish();
									}
								});
								dialog.show();
							}
						}
					}
				} else {
					try {
						Gson gson = new Gson();
						int lastReceivedPage = UMApp.getApp().getPrefs().getLastReceivedPage();
						// Cached rows are wiped only while the stored last received page is below
						// 2, so a first page replaces the cache and later pages are appended to
						// it. Its last row, when shown, asks for page 2 again.
						if (lastReceivedPage < 2) {
							UMApp.getApp().getDbHelper().deleteAll(PhaseDetail.class);
							yojanaAdapter.lastShownIssue = -1;
						}
						// One row is made per phase, so a scheme with 3 phases yields 3 rows that
						// share its id, name, photo URL and report-form definition.
						for (InnerYojana yojana : res.getYojana()) {
							for (InnerPhase phase : yojana.getPhases()) {

								PhaseDetail phd = new PhaseDetail();
								phd.setYojanaId(yojana.getId());
								phd.setYojanaName(yojana.getName());
								phd.setYojanaPhotoUrl(yojana.getPhotoUrl());
								// Stored as JSON bytes and decoded again after the reload below.
								String jsonData = gson.toJson(phase);
								byte[] gsonBytes = jsonData.getBytes();
								phd.setPhaseBytes(gsonBytes);

								String reportFormDefjson = gson.toJson(
										yojana.getReportFormDefination());
								byte[] reportFormDefGsonBytes = reportFormDefjson.getBytes();
								phd.setReportFromDefBytes(reportFormDefGsonBytes);

								// the first header marked for the list becomes the description
								for (InnerPhase.InnerHeader header : phase
										.getHeaders()) {
									if (!header.isShowInYojanaList()) {
										continue;
									}
									String desc = "";
									// Date values are seconds since the epoch. The long 1000L
									// keeps the multiply out of int range: 3,000,000 s becomes
									// 3,000,000,000 ms, which is past the int limit.
									if (header.getFieldType().equals("date")) {
										desc = UMApp.getApp().getYojanaDate(
												new Date(Integer.parseInt(header
														.getValue()) * 1000L));
									} else if (header.getFieldType().equals(
											"currency")) {
										desc = "Rs. " + header.getValue();
									} else if (header.getFieldType().equals(
											"text")) {
										desc = header.getValue();
									} else {
										desc = header.getValue();
									}
									// A currency header captioned Budget with value 5000 gives
									// "Budget: Rs. 5000"; the break keeps only the first marked
									// header.
									phd.setYojanaDescription(header
											.getDocumentHeaderCaption()
											+ ": "
											+ desc);
									break;
								}

								UMApp.getApp().getDbHelper()
										.fillObject(PhaseDetail.class, phd);
							}
						}

						// The list is rebuilt from the database rather than from the response, so
						// it holds the rows of earlier pages plus these.
						phaseDetails = UMApp.getApp().getDbHelper().getAll(PhaseDetail.class);
						for (PhaseDetail phd : phaseDetails) {
							phd.setPhase(gson.fromJson(
									new String(phd.getPhaseBytes()),
									new TypeToken<InnerPhase>() {}.getType()));
							phd.setReportFormDefination(gson.fromJson(
									new String(phd.getReportFromDefBytes()),
									new TypeToken<ArrayList<InnerReportFormDef>>() {}.getType()));
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (Exception e) {}
					// Also reached after a caught exception, so the refresh header closes and the
					// adapter redraws either way.
					lvYojana.onRefreshComplete();
					yojanaAdapter.notifyDataSetChanged();
				}
			}
		});
		// Before Honeycomb, execute() already ran tasks in parallel; from Honeycomb on it runs
		// them one at a time, so the thread pool is named explicitly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			documentListTask.execute();
		} else {
			documentListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	protected boolean noInternet() {
		return CheckupUtils.noInternet(this);
	}

	/**
	 * Draws rows from phaseDetails and reports the first drawing of the last row so the next page
	 * can be fetched.
	 */
	public class YojanaAdapter extends BaseAdapter {
		private IEndlessAdapter lastPageHandler;
		/**
		 * Highest position drawn so far. The handler fires when the last index is drawn and
		 * differs from this value. Starts at 0 and is reset to -1 after a first page or a page
		 * that was not loaded.
		 */
		private int lastShownIssue = 0;

		public void setLastPageHandler(IEndlessAdapter lastPageHandler) {
			this.lastPageHandler = lastPageHandler;
		}

		@Override
		public int getCount() {
			// Covers a null from getAll in the database reads, which assign phaseDetails directly.
			if (phaseDetails == null) {
				return 0;
			}
			return phaseDetails.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches child views on the row's tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView textItem1;
			TextView textItem2;
			TextView textItem3;
			ImageView imgYojana;
			ImageView btnInfo;
			ImageView btnAddReport;
			ImageView btnViewConsolidatedReport;
			ViewGroup loadingItems;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// With 20 rows the last index is 19. Drawing row 19 while lastShownIssue is below 19
			// fires the handler once, and max() then records 19 so redraws do not repeat it. After
			// page 2 makes 40 rows, row 39 fires it again.
			int lastPositionIndex = phaseDetails.size() - 1;
			if (lastPageHandler != null && lastShownIssue != lastPositionIndex) {
				if (position == lastPositionIndex) {
					lastPageHandler.onLastRowShown();
				}
			}

			lastShownIssue = Math.max(lastShownIssue, position);
			LayoutInflater inflater = (LayoutInflater) YojanaListActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_yojana, null);
				viewHolder = new ViewHolder();

				viewHolder.textItem1 = (TextView) convertView
						.findViewById(R.id.textItem1);
				viewHolder.textItem2 = (TextView) convertView
						.findViewById(R.id.textItem2);
				viewHolder.textItem3 = (TextView) convertView
						.findViewById(R.id.textItem3);
				viewHolder.imgYojana = (ImageView) convertView
						.findViewById(R.id.imgYojana);
				viewHolder.btnInfo = (ImageView) convertView
						.findViewById(R.id.btnInfo);

				viewHolder.btnAddReport = (ImageView) convertView
						.findViewById(R.id.btnAddReport);
				viewHolder.btnViewConsolidatedReport = (ImageView) convertView
						.findViewById(R.id.btnViewConsolidatedReport);
				viewHolder.loadingItems = (ViewGroup) convertView
						.findViewById(R.id.loadingItems);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.imgYojana.setVisibility(View.GONE);

			// Listeners are bound on every call because a recycled row would otherwise keep the
			// position of the row it showed before.
			viewHolder.btnInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(YojanaListActivity.this,
							YojanaDetailActivity.class);
					intent.putExtra("phase_detail",
							(Serializable) phaseDetails.get(position));
					startActivity(intent);
				}
			});
			viewHolder.btnAddReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(YojanaListActivity.this,
							ReportFormActivity.class);
					intent.putExtra("phase_detail",
							(Serializable) phaseDetails.get(position));
					startActivity(intent);
				}
			});

			viewHolder.btnViewConsolidatedReport
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(
									YojanaListActivity.this,
									ViewReportPDFActivity.class);
							intent.putExtra(
									ViewReportPDFActivity.EXTRA_REPORT_TYPE,
									"yojana_consolidated");
							// The scheme id is sent under the key document_type_id.
							intent.putExtra("document_type_id",
									phaseDetails.get(position).getYojanaId());
							startActivity(intent);
						}
					});

			viewHolder.textItem1.setText(phaseDetails.get(position)
					.getYojanaName());
			// getPhase holds a value only through the JSON decoding done each time phaseDetails is
			// loaded.
			viewHolder.textItem2.setText(phaseDetails.get(position).getPhase()
					.getName());
			viewHolder.textItem3.setText(phaseDetails.get(position)
					.getYojanaDescription());

			// The loading row appears only under the last row, and only while hasMoreItems reports
			// pages left.
			boolean showLoading = position == lastPositionIndex
					&& hasMoreItems();
			viewHolder.loadingItems.setVisibility(showLoading ? View.VISIBLE
					: View.GONE);

			return convertView;
		}
	}

	/**
	 * True only when a total is known and fewer pages were received than that total; 2 received of
	 * 5 shows the loading row, while 5 of 5 does not.
	 */
	private boolean hasMoreItems() {
		Prefs prefs = UMApp.getApp().getPrefs();
		int lastReceivedPage = prefs.getLastReceivedPage();
		int pagesCount = prefs.getPagesCount();
		if (pagesCount == 0 || lastReceivedPage >= pagesCount) {
			return false;
		}

		return true;
	}
}
