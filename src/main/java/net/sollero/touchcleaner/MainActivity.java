/*
 * Lists the installed apps outside system paths with icon, label, version and size, uninstalls one
 * on tap and opens its system details on long press. onStart calls ReadytoList, which clears the
 * adapter, starts a loader thread running ShowPackageList and shows a spinner the user cannot
 * cancel. The loader posts an add message for each app, then one sort message, then a close
 * message. m_Handler handles them on the UI thread in that order. A successful uninstall reloads
 * the list along the same path, and a non-null m_Thread holds off a second load.
 */
package net.sollero.touchcleaner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity
													implements AdapterView.OnItemLongClickListener	,
																		 AdapterView.OnItemClickListener {
	
	private PackageListItemAdapter m_PackageListAdapter = null;
	private Thread m_Thread = null;
	private ProgressDialog m_progressDlg = null;
	private ListView m_listView	= null;
	/**
	 * Runs on the loader thread. The close message is queued after every add and sort message that
	 * ShowPackageList sent, so the dialog goes away only once the list is filled and sorted.
	 */
	private Runnable backProcessing	= new Runnable() {
	public void run() {
			getLastNonConfigurationInstance();
			ShowPackageList();
			Message msg = m_Handler.obtainMessage();
			msg.what = CLOSE_LOADING;
			msg.arg1 = 0;
			m_Handler.sendMessage(msg);
			}
	};
	private final int CLOSE_LOADING = 0;
	private final int SORT_LIST = 1;
	private final int ADD_LIST = 2;

	/**
	 * Built during activity construction on the UI thread, so it uses the main looper and every
	 * case runs where the adapter and dialog may be touched.
	 */
	private Handler m_Handler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case CLOSE_LOADING:	{
					try{
					m_progressDlg.dismiss();
					m_progressDlg = null;
					// Clearing m_Thread lets the next ReadytoList call start a new load.
					m_Thread.interrupt();
					m_Thread = null;
						}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				case SORT_LIST:{
					m_PackageListAdapter.sort(new PackageListItemSort());
				}
				break;
				case ADD_LIST:{
					// The key must match the "PACKAGE" key that ShowPackageList uses when it
					// bundles each item.
					PackageListItem item = msg.getData().getParcelable("PACKAGE");
					m_PackageListAdapter.AddItem(item);
					m_PackageListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		m_PackageListAdapter = new PackageListItemAdapter(this, android.R.id.list );
		m_listView = findViewById(R.id.listView);
		m_listView.setAdapter(m_PackageListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnItemLongClickListener(this);

		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Toast.makeText(this, "long click, to show App info", Toast.LENGTH_SHORT).show();
	}

	private void ReadytoList()
	{
		// Only one loader thread runs at a time. CLOSE_LOADING resets m_Thread to null; while a
		// loader still runs, its list and dialog are left to it.
		if(null == m_Thread){
			m_PackageListAdapter.clear();
			m_Thread = new Thread(backProcessing);
			m_Thread.start();
			m_progressDlg = new ProgressDialog(this);
			m_progressDlg.setMessage("Loading...");
			m_progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_progressDlg.setCancelable(false);
			m_progressDlg.show();
		}
	}

	public void ShowPackageList() {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> appInfoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (int i = 0; i < appInfoList.size(); i++) {
			ApplicationInfo appInfo = appInfoList.get(i);
			// Skips an app whose APK path contains "system" after its first character. For
			// example, "/system/app/X.apk" gives index 1 and is skipped, while a path starting
			// with "system" gives 0 and is kept.
			if (appInfo.sourceDir.indexOf("system") > 0)
				continue;
			String strProcessName = appInfo.loadLabel(pm).toString();
			Drawable AppIcon = appInfo.loadIcon(pm);
			File apkFile = new File(appInfo.sourceDir);
			long nFilesize = apkFile.length();

			PackageListItem item = new PackageListItem();
			item.SetPackageName(appInfo.packageName);
			try {
				PackageInfo pkgInfo = pm.getPackageInfo(appInfo.packageName, 0);
				item.SetVersion(pkgInfo.versionName);
			} catch (Exception e) {
				e.printStackTrace();
				item.SetVersion("");
			}
			item.SetProcessName(strProcessName);
			item.SetIconDrawable(AppIcon);
			// Whole kilobytes by integer division; for example, 1,500,000 bytes becomes "1464".
			item.SetFilesize(Long.toString(nFilesize/1024));

			// Items are added through the Handler because only the UI thread
			// may add them to the adapter and update the UI
			Message msg = m_Handler.obtainMessage();
			msg.what = ADD_LIST;
			Bundle bundle = new Bundle();
			bundle.putParcelable("PACKAGE", item);
			msg.setData(bundle);
			m_Handler.sendMessage(msg);

		}

		// Sent after every add, so the UI thread sorts once, with all items present.
		Message msg = m_Handler.obtainMessage();
		msg.what = SORT_LIST;
		m_Handler.sendMessage(msg);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
													long id) {
		// EXTRA_RETURN_RESULT makes the uninstaller report back to onActivityResult, which reloads
		// the list only on RESULT_OK.
		Uri packageURI = Uri.fromParts("package",
			m_PackageListAdapter.getItem(position).GetPackageName(), null);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		startActivityForResult(uninstallIntent, 0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
		return onLongListItemClick(v,pos,id);
	}

	protected boolean onLongListItemClick(View v, int pos, long id) {

		PackageListItem item = m_PackageListAdapter.getItem(pos);

		Intent intent = new Intent();
		// From API 9 the public app-details action is used. Below that, the settings class is
		// opened directly, with the package passed under "pkg" on level 8 and under the longer key
		// on earlier levels.
		final int apiLevel = Integer.parseInt(Build.VERSION.SDK);

		if (apiLevel >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", item.GetPackageName(), null);

			intent.setData(uri);
		} else {
			final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");

			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, item.GetPackageName());
		}

		startActivity(intent);
		// Returning true consumes the long press, so it does not also count as a tap that starts
		// the uninstall.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK) {
			ReadytoList();
		}
	}

	// Lifecycle
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, including the return from the settings screen; ReadytoList ignores
		// the call while a load is running.
		ReadytoList();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	static class PackageListItemSort implements Comparator<PackageListItem> {
		 /**
		  * Collator.getInstance uses the default locale, so labels sort by that locale's rules
		  * rather than by raw character codes.
		  */
		 private final static Collator sCollator = Collator.getInstance(); 
		 public final int compare(PackageListItem a, PackageListItem b) { 
			 return sCollator.compare(a.GetProcessName(), b.GetProcessName());
		 } 
	}	
}
