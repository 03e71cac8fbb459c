/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.priredex.android.adapters.viewholder;

public class SearchResultCommentViewHolder
{
}
