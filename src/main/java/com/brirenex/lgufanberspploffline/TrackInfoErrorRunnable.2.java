package com.brirenex.lgufanberspploffline;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Audioplayer_PlayerActivity this$0;
	
	TrackInfoErrorRunnable( final Audioplayer_PlayerActivity adapterActivity )
	{
		this.this$0 = adapterActivity;
	}
	
    @Override
	public final void run()
	{
    	this$0.removeDialog( 3 );
    	Toast.makeText( this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
