/*
 * Base for one step of a compiled pattern: apply fills result from a context node using the
 * restrict filter, then getResult may narrow it to one node by position. restrict and broaden
 * combine the filter in place and return this for chaining.
 */
package org.minotra.xpath;

import java.util.Collections;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Content;

public abstract class XPathRule
{
	protected Filter restrict;
	protected List<Content> result;
	protected boolean pickOne;
	protected int position;

	protected XPathRule()
	{
		restrict= new NodeFilter();
		result = Collections.emptyList();
	}

	protected XPathRule(Filter filter)
	{
		restrict = filter;
		result = Collections.emptyList();
	}

	/**
	 * A positive position counts from 1 at the start, zero or negative from the end: with size 5,
	 * position 2 picks index 1 and -1 picks index 3; out of range gives an empty list.
	 */
	protected List<Content> getResult()
	{
		if( pickOne )
		{
			try
			{
				Content chosen;
				if( position > 0 ) // use absolute position
					chosen = result.get(position-1);
				else // use relative position
					chosen = result.get(result.size()+position-1);
				return Collections.singletonList(chosen);
			}
			catch( IndexOutOfBoundsException ex ) { return Collections.emptyList(); }
		}
		else return result;
	}

	public List<Content> apply(Content context)
	{
		return getResult();
	}

	public XPathRule restrict( Filter filter )
	{
		restrict = restrict.and(filter);
		return this;
	}

	public XPathRule broaden( Filter filter )
	{
		restrict = restrict.or(filter);
		return this;
	}

	/**
	 * Any call, even with 0, switches the rule to single-node selection.
	 */
	public XPathRule setPosition( int position )
	{
		this.position = position;
		pickOne = true; // --> can only select one
		return this;
	}
}
