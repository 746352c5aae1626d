/*
 * Shows one row per string, with the English text beside an editable foreign text, and records
 * edits back into the LanguageItem array. getView binds each row. When the text holds the %1$s
 * placeholder, getView installs an input filter that undoes deletions of, and typing inside, its
 * first occurrence. A per-row text watcher highlights that placeholder and colours the field by
 * whether the text differs from its value before change. It also writes every change back through
 * setForeignString. Rows are tied to their position through ViewHolder.ref.
 */
package com.solvelin.appsupport.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.solvelin.appsupport.R;
import com.solvelin.appsupport.adapter.item.LanguageItem;

public class TranslationAdapter extends ArrayAdapter<LanguageItem>{

	LanguageItem arrayLanguageItems[]=null;
	int layoutId;
	Context context;
	/**
	 * Green background for rows already translated; being public and static, a change here affects
	 * every adapter.
	 */
	public static int color = Color.parseColor("#B9F6CA");
	final String PREFIX = NotTranslatableWords.NOT_TRANSLATABLE_SEQUENCE;

	public TranslationAdapter(Context context, int textViewResId, LanguageItem[] objects){
		super(context,textViewResId, objects);
		this.context=context;
		this.layoutId=textViewResId;// id of xml file
		this.arrayLanguageItems=objects;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		LanguageItem langItem=arrayLanguageItems[position];
		if(convertView==null){
			convertView=createViev(parent,position);
		}else if(((ViewHolder)convertView.getTag()).ref!=position){
			convertView=createViev(parent, position);
		}

		if(convertView!=null){
			ViewHolder holder=(ViewHolder)convertView.getTag();
			if(langItem!=null){
				// setText triggers the row's watcher, which stores the same text back and sets the
				// background.
				holder.editText.setText(langItem.foreignString);
				holder.textView.setText(langItem.englishString);

				if(langItem.translated){
					holder.editText.setBackgroundColor(color);

				}

				Editable ed= holder.editText.getText();
				if(ed.toString()!=null && ed.toString().contains(PREFIX)){
					// From InputFilter's contract, returning null keeps the edit as typed, while
					// returning a sequence replaces the incoming text with it.
					holder.editText.getText().setFilters(new InputFilter[] { new InputFilter() {

						@Override
						public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend ) {

							CharSequence resul=null;
							int leng=PREFIX.length();


							if( dest.toString().contains( PREFIX ) ) {
								int pos = dest.toString().indexOf( PREFIX );

								// if the edit touches the pattern
								if( ( dstart < pos && dend >= pos ) || ( dstart >= pos && dstart <= pos + leng )) {
									// Example with "Hi %1$s!" (pos 3, leng 4): deleting the
									// character at 5..6 takes the inside branch and returns
									// dest[5..6], which reinserts the deleted character.
									if( source.toString().equals( "" ) ) {// if user deletes
										//if selection longer than pattern
										if(dstart <= pos && dend >= pos + leng ) {
											resul = dest.subSequence( pos, pos + leng );
											//selection begin before pattern and and inside pattern
										}else if(dstart <= pos && dend >= pos ){
											resul = dest.subSequence( pos, dend );
											//selection begin inside pattern and end before or inside pattern
										}else if(dstart >= pos && dend <= pos + leng  ){
											resul = dest.subSequence( dstart, dend );
											//selection begin inside pattern and end after pattern
										}else if(dstart >= pos && dstart <= pos + leng && dend >= pos + leng ){
											resul = dest.subSequence( dstart, pos+leng );
										}

									} else if( dstart == dend && dstart > pos && dstart < pos + leng ) {

										// Typing at a caret strictly inside the pattern, such as
										// at 5, is dropped. At the edges 3 and 7 no branch matches
										// below, so the result stays null and the input is
										// accepted.
										resul = "";
									} else{
										//if user puts a character

										String addChar = source.toString().charAt(source.toString().length()-1) + "";
										// pst is where the last typed character lands; it picks
										// how a replaced selection overlapping the pattern is
										// rebuilt with the pattern kept.
										int pst = source.toString().length() + dstart - 1;

										if(pst <= pos && dend > pos + leng) {

											resul = dest.subSequence(pos, pos + leng) + addChar;

										}else if(pst < pos && dend > pos ){

											resul = addChar + dest.subSequence(pos, dend);

										} else if(pst > pos && dend < pos + leng  ){

											resul = dest.subSequence(pst, dend);

										}else if(pst > pos && pst < pos + leng  &&  dend > pos + leng){

											resul = dest.subSequence(pst, pos + leng) + addChar;
										}
									}

								}
							}

							return resul;
						}

					} } );

				}


			}
		}

		return convertView;
	}


	public View createViev(ViewGroup parent, int position){

		LayoutInflater inflater=((Activity)context).getLayoutInflater();
		View convertView=inflater.inflate(layoutId,parent,false);
		ViewHolder holder=new ViewHolder();
		holder.textView=(TextView) convertView.findViewById(R.id.from_language);
		holder.editText=(EditText) convertView.findViewById(R.id.to_language);
		holder.ref=position;
		// Each new view gets its own watcher bound to its own holder.
		holder.editText.addTextChangedListener( new GenericTextWatcher(holder));
		convertView.setTag(holder);

		return convertView;

	}

	private class GenericTextWatcher implements TextWatcher {

		ViewHolder holder;
		int initialColor;

		private GenericTextWatcher( ViewHolder holder ) {

			this.holder = holder;

		}

		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			// remember the original background color (only once)
			if ( initialColor == 0 ){ // this row's own colour
				ColorDrawable draw = ( ColorDrawable ) holder.editText.getBackground();
				initialColor = draw.getColor();
			}
		}

		@Override
		public void onTextChanged ( CharSequence s, int start, int before, int count ) {

		}

		@Override
		public void afterTextChanged ( Editable editable ) {

			String text = editable.toString();
			if (text != null
					&&  text.contains( PREFIX )){
				int n= editable.toString().indexOf( PREFIX );
				// Only the first placeholder occurrence gets the highlight span.
				editable.setSpan( new BackgroundColorSpan( Color.parseColor("#FFFDE7") ), n, n + PREFIX.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			LanguageItem langItem = arrayLanguageItems[ holder.ref ];
			// Text that differs from valueBeforeChange gets light amber; unchanged text gets green
			// if translated, else the remembered original colour.
			if ( !text.equals( langItem.valueBeforeChange ) ) {
				holder.editText.setBackgroundColor( Color.parseColor("#FFF8E1")  );
			} else if ( langItem.translated ) {
				holder.editText.setBackgroundColor( color );
			} else {
				holder.editText.setBackgroundColor( initialColor );
			}
			langItem.setForeignString( text );

		}

	}


	static class ViewHolder{
		TextView textView;
		EditText editText;
		/**
		 * Position this view was built for; the watcher indexes arrayLanguageItems with it.
		 */
		int ref;
	}
}
