package cn.dorrolor.hf.robo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView holder that fills its own @InjectView fields from the item view, like
 * SuperViewHolder.
 */
public class SuperRecyclerViewHolder extends RecyclerView.ViewHolder {

	public SuperRecyclerViewHolder(View itemView) {
		super(itemView);
		// This runs inside the super constructor, so a subclass field with its own initializer
		// overwrites the injected view afterwards.
		SuperViewHolder.injectViews(this, itemView);
	}
}
