/*
 * Turns the PackageListItem entries held in the ArrayAdapter base into rows. The same base storage
 * serves the activity's clear, add, sort and getItem calls. getView fills the packagelist layout
 * with the item's icon, its label with version, its package name and its size in KB.
 */
package net.sollero.touchcleaner;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PackageListItemAdapter extends ArrayAdapter<PackageListItem>
{
	private Context m_Context				= null; 
	private LayoutInflater layoutInflater	= null;

	public PackageListItemAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId );
		m_Context = context;
		layoutInflater = (LayoutInflater)m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void AddItem(PackageListItem item){
		add(item);
	}

	public void RemoveItem(PackageListItem item){
		remove(item);
	}
	

	public View getView(int position, View convertView, ViewGroup parent)
    {
		try
		{			
			// A fresh row is inflated on every call and the passed-in convertView is not reused.
			// If any step throws, the message is logged and the incoming convertView is returned.
			convertView = layoutInflater.inflate(R.layout.packagelist, null);
			ImageView ImgIcon = convertView.findViewById(R.id.IconDisplay);
			TextView tvProcessName = convertView.findViewById(R.id.ProcessName);
			TextView tvPackageName = convertView.findViewById(R.id.PackageName);
			TextView tvFilesize = convertView.findViewById(R.id.FileSize);
			
			PackageListItem item = getItem(position);
			ImgIcon.setImageDrawable(item.GetIconDrawable());
			tvProcessName.setText(item.GetProcessName() + " (ver." + item.GetVersion() + ")");
			tvPackageName.setText(item.GetPackageName());
			tvFilesize.setText(item.GetFilesize() + " KB");
		}
		catch(Exception e)
		{
			Log.d("ParkListItemAdapter ", "getView :" + e.getMessage());
		}
		
		return convertView;
    }

}
