/*
 * Common view of a paged reply: its items and the total count.
 */
package com.pelmezo.ktvdarenlib.model;

import java.util.List;

public interface IRootEntity <T>
{
	public List<T> getEntities();
	public int getTotal();
}
