package com.brirenex.lgufanberspploffline;

final class Audioplayer_1588943563_f4a8fb6be6$16 implements TrackLoader.ResultListener {
	
	final Audioplayer_1588943563_f4a8fb6be6 this$0;
	
	Audioplayer_1588943563_f4a8fb6be6$16(final Audioplayer_1588943563_f4a8fb6be6 this$0, AudioItem val$audioItem) {
		this.this$0 = this$0;
		audioItem = val$audioItem;	}
	
	final AudioItem audioItem;

	@Override
	public final void onResult(LoadResult result) {
		// Forwards the result together with the item this listener was created for.
		Audioplayer_1588943563_f4a8fb6be6.access$3300(this$0, audioItem, result);
	}

	
	@Override
	public final void onError(String description, int status) {
		// Only statuses -3 and -1 record the description; any other status leaves errorDescription
		// unchanged.
		if (status == -3) {
			this$0.errorDescription = description;
		}
		else if (status == -1) {
			this$0.errorDescription = description;
		}
	}	
};
