package com.brirenex.lgufanberspploffline;

final class TrackInfoListener implements TrackInfoCallback
{
	final Audioplayer audioplayer;
    final AudioItem val$clip;
    
    TrackInfoListener( final Audioplayer adapterActivity, final AudioItem item )
    {
    	this.audioplayer = adapterActivity;
    	this.val$clip = item;
    }
    
    @Override
	public final void onTrackInfo( final TrackInfo info )
    {
    	audioplayer.removeDialog( 3 );
    	Audioplayer.resetTrackInfo( audioplayer );

        audioplayer.infoTitle = val$clip.title;
        // Without info, artist, album and genre are emptied so values from an earlier track don't
        // linger. Title and description always come from the clip.
        if( info != null )
        {
        	audioplayer.infoArtist = info.artist;
        	audioplayer.infoAlbum = info.album;
        	audioplayer.infoGenre = info.genre;
        }
        else
        {
        	audioplayer.infoArtist = "";
        	audioplayer.infoAlbum = "";
        	audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoDescription = val$clip.description;

        Audioplayer.applyTrackInfo( audioplayer );
        audioplayer.showTrackInfo = true;
        
    	Audioplayer.updateViews( audioplayer );
    	audioplayer.showDialog( 2 );
    }
}
