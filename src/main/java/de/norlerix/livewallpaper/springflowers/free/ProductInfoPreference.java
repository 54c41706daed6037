package de.norlerix.livewallpaper.springflowers.free;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A preference that shows the promo block of StaticSpecials instead of a title.
 */
public class ProductInfoPreference extends android.preference.Preference {

	public ProductInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return StaticSpecials.createProductInfoPreferenceContents(getContext());
	}

	/**
	 * One promo entry: the start text if given, then the icon beside preLink, linkName and
	 * postLink, then the end text. linkName links to the store page of packageName.
	 */
	public static View createProductInfoView(Context context, String startText, int icon, String preLink,
			String linkName, String postLink, String endText, String packageName) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (startText != null) {
			TextView start = new TextView(context);
			start.setText(startText);
			layout.addView(start);
		}

		LinearLayout row = new LinearLayout(context);
		ImageView image = new ImageView(context);
		image.setImageResource(icon);
		row.addView(image, new LinearLayout.LayoutParams(96, 96));
		TextView link = new TextView(context);
		link.setText(Html.fromHtml(TextUtils.htmlEncode(preLink) + "<a href=\"market://details?id="
				+ packageName + "\">" + TextUtils.htmlEncode(linkName) + "</a>" + TextUtils.htmlEncode(postLink)));
		link.setMovementMethod(LinkMovementMethod.getInstance());
		row.addView(link);
		layout.addView(row);

		TextView end = new TextView(context);
		end.setText(endText);
		layout.addView(end);
		return layout;
	}
}
