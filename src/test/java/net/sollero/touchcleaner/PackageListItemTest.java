/*
 * Writes a fully populated PackageListItem to a Parcel and reads it back through CREATOR, to check
 * that the four strings survive in their own fields and the icon does not.
 */
package net.sollero.touchcleaner;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageListItemTest {
	@Test
	public void parcelKeepsTheFourStringsInPlaceAndDropsTheIcon() {
		PackageListItem item = new PackageListItem();
		item.SetPackageName("com.example.alpha");
		item.SetVersion("1.1");
		item.SetProcessName("alpha");
		item.SetFilesize("5");
		item.SetIconDrawable(new ColorDrawable());

		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Rewinds the parcel so that reading starts at the first written value.
		parcel.setDataPosition(0);
		PackageListItem read = PackageListItem.CREATOR.createFromParcel(parcel);

		assertEquals("com.example.alpha", read.GetPackageName());
		assertEquals("1.1", read.GetVersion());
		assertEquals("alpha", read.GetProcessName());
		assertEquals("5", read.GetFilesize());
		// The icon is not written to the parcel, so the copy comes back without one.
		assertNull(read.GetIconDrawable());
	}
}
