/*
 * Holds one app's package name, label, version, size text and icon for a list row, and can be
 * written to and rebuilt from a Parcel. writeToParcel and the private Parcel constructor handle
 * the same four strings in the same order: package name, version, label, then size. Neither one
 * handles the icon, so an item rebuilt from a Parcel has no Drawable.
 */
package net.sollero.touchcleaner;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class PackageListItem implements Parcelable{
	
	private String m_strPackageName;
	private String m_strProcessName;
	private String m_strFilesize;
	private String m_strVersion;
	private Drawable m_IconDrawable;	
	
	public PackageListItem(){
	}
	public void SetPackageName(String strName){
		m_strPackageName = strName;
	}
	public String GetPackageName(){
		return m_strPackageName;
	}
	
	public void SetProcessName(String strName){
		m_strProcessName = strName;
	}
	public String GetProcessName(){
		return m_strProcessName;
	}
	
	public void SetFilesize(String strSize){
		m_strFilesize = strSize;
	}
	public String GetFilesize(){
		return m_strFilesize;
	}
	
	public void SetVersion(String strVersion){
		m_strVersion = strVersion;
	}
	public String GetVersion(){
		return m_strVersion;
	}
	
	public void SetIconDrawable(Drawable iconDrawable){
		m_IconDrawable = iconDrawable;
	}
	public Drawable GetIconDrawable(){
		return m_IconDrawable;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_strPackageName);
		dest.writeString(m_strVersion);
		dest.writeString(m_strProcessName);
		dest.writeString(m_strFilesize);
	}

	/**
	 * Reads must follow the write order in writeToParcel exactly; reordering only one side would
	 * swap field values.
	 */
	private PackageListItem(Parcel in){
		m_strPackageName = in.readString();
		m_strVersion = in.readString();
		m_strProcessName = in.readString();
		m_strFilesize = in.readString();
	}

	/**
	 * Parcel and Bundle need this static CREATOR to rebuild items and arrays of items.
	 */
	public static final Parcelable.Creator<PackageListItem> CREATOR = new Parcelable.Creator<PackageListItem>() {
		public PackageListItem createFromParcel(Parcel in) {
			return new PackageListItem(in);
		}

		public PackageListItem[] newArray(int size) {
			return new PackageListItem[size];
		}
	};

}
