/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained; no info fields
 * are changed.
 */
package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class Audioplayer_1588972343_17773d6c9e$19
    implements Runnable
{
	final Audioplayer outer;

	Audioplayer_1588972343_17773d6c9e$19(Audioplayer audioplayer)
	{
		super();
		outer = audioplayer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
