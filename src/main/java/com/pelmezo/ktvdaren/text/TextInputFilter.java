/*
 * Character filters for input fields. Each subclass decides accepts for a single char, and the
 * shared filter method strips every rejected char from incoming text. CompositeFilter accepts a
 * char when any of its filters does. This lets NAME_CHARS allow letters, digits and "_@.", and
 * SYMBOL_CHARS allow letters, digits and the listed punctuation.
 */
package com.pelmezo.ktvdaren.text;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public abstract class TextInputFilter implements InputFilter {

	public final static TextInputFilter ALPHANUMERIC = new AlphanumericFilter();

	public final static InputFilter NAME_CHARS = new TextInputFilter.CompositeFilter(
			new TextInputFilter[] { ALPHANUMERIC, new CharSetFilter("_@.") }
	);

	public final static InputFilter SYMBOL_CHARS = new TextInputFilter.CompositeFilter(
			new TextInputFilter[] { ALPHANUMERIC, new CharSetFilter("`~!@#$%^&*()-=_+{}[]:;\"'|\\<>,.?/") }
	);

	protected abstract boolean accepts(char ch);

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend){
		
		// Returns null when every char is accepted, which InputFilter treats as keeping the input
		// unchanged. Otherwise it returns a copy of source[start,end) with rejected chars removed,
		// where cntKeep is the next write position. Example: for "a-b", 'a' is kept (cntKeep 1),
		// '-' triggers the copy and is deleted at index 1, then 'b' is kept, giving "ab".
		int cntKeep = 0;
		
		SpannableStringBuilder sb = null;
		
		for (int i = start; i < end; i++) {
			
			if (accepts(source.charAt(i))) {
				
				cntKeep++;
			}
			else{
				
				if(sb == null){
					
					sb = new SpannableStringBuilder(source, start, end);
					cntKeep = i - start;
				}
				
				sb.delete(cntKeep, cntKeep + 1);
			}
		}
		
		return sb;
	}

	static class AlphanumericFilter extends TextInputFilter {
		
		@Override
		protected boolean accepts(char c) {
			
			// Only ASCII digits and letters pass; accented or other-script letters are rejected.
			if (c >= '0' && c <= '9'
					|| c >= 'a' && c <= 'z'
					|| c >= 'A' && c <= 'Z') {

				return true;
			}
			
			return false;
		}
	}

	static class CharSetFilter extends TextInputFilter {
		
		private final String allowedChars;

		@Override
		protected boolean accepts(char c) {
			
			// A null set accepts every char.
			if (allowedChars == null) {
				
				return true;
			}
			
			return allowedChars.indexOf(c) != -1;
		}

		public CharSetFilter(String chars){
			
			allowedChars = chars;
		}
	}

	static class CompositeFilter extends TextInputFilter {
		
		private TextInputFilter[] filters;

		@Override
		protected boolean accepts(char ch) {
			
			boolean allowed = true;
			
			// Null filters accept every char, while an empty array rejects every char.
			if (filters != null) {
				
				allowed = false;
				
				for (TextInputFilter f : filters) {
					
					if (f.accepts(ch)) {
						
						allowed = true;
						
						break;
					}
				}
			}

			return allowed;
		}

		public CompositeFilter(TextInputFilter[] filters){
			
			this.filters = filters;
		}

	}
}
