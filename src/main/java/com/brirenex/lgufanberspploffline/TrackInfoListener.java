package com.brirenex.lgufanberspploffline;

final class TrackInfoListener implements TrackInfoCallback
{
	final Audioplayer this$0;
    final AudioItem val$clip;
    
    TrackInfoListener( final Audioplayer adapterActivity, final AudioItem item )
    {
    	this.this$0 = adapterActivity;
    	this.val$clip = item;
    }
    
    @Override
	public final void onTrackInfo( final TrackInfo info )
    {
    	this$0.removeDialog( 3 );
    	Audioplayer.resetTrackInfo( this$0 );

        this$0.infoTitle = val$clip.title;
        // Without info, artist, album and genre are emptied so values from an earlier track don't
        // linger. Title and description always come from the clip.
        if( info != null )
        {
        	this$0.infoArtist = info.artist;
        	this$0.infoAlbum = info.album;
        	this$0.infoGenre = info.genre;
        }
        else
        {
        	this$0.infoArtist = "";
        	this$0.infoAlbum = "";
        	this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoDescription = val$clip.description;

        Audioplayer.applyTrackInfo( this$0 );
        this$0.showTrackInfo = true;
        
    	Audioplayer.updateViews( this$0 );
    	this$0.showDialog( 2 );
    }
}
