/*
 * Shows a list of Card objects in a RecyclerView, inflating one item_usual_question row per card
 * and filling it with the card's title and content.
 */
package cn.dorrolor.hf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.Card;
import cn.dorrolor.hf.robo.SuperRecyclerViewHolder;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Usual questions, each a card with the question as title and the answer as content.
 */
public class UsualQuestionAdapter extends RecyclerView.Adapter<UsualQuestionAdapter.ViewHolder> {
	private Context context;
	private List<Card> cards;

	public UsualQuestionAdapter(Context context, List<Card> cards) {
		this.context = context;
		this.cards = cards;
	}

	@Override
	public int getItemCount() {
		// The lists are kept by reference, so the count and the bound text follow the caller's
		// list as it stands at each bind.
		return cards.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_usual_question, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		Card card = cards.get(position);
		viewHolder.tvTitle.setText(card.getTitle());
		viewHolder.tvContent.setText(card.getContent());
	}

	class ViewHolder extends SuperRecyclerViewHolder {
		@InjectView(R.id.title)
		private TextView tvTitle;

		@InjectView(R.id.content)
		private TextView tvContent;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
