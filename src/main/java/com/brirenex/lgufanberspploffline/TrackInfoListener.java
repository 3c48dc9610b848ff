package com.brirenex.lgufanberspploffline;

final class TrackInfoListener implements TrackInfoCallback
{
	final Audioplayer audioplayer;
    final AudioItem item;
    
    TrackInfoListener( final Audioplayer audioplayer, final AudioItem item )
    {
    	this.audioplayer = audioplayer;
    	this.item = item;
    }
    
    @Override
	public final void onTrackInfo( final TrackInfo info )
    {
    	audioplayer.removeDialog( 3 );
    	Audioplayer.resetTrackInfo( audioplayer );

        audioplayer.infoTitle = item.title;
        // Without info, artist, album and genre are emptied so values from an earlier track don't
        // linger. Title and description always come from the item.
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
        audioplayer.infoDescription = item.description;

        Audioplayer.applyTrackInfo( audioplayer );
        audioplayer.showTrackInfo = true;
        
    	Audioplayer.updateViews( audioplayer );
    	audioplayer.showDialog( 2 );
    }
}
