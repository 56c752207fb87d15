/*
 * Step that selects the context node's contents passing the Content.ELEMENT node filter, anded
 * with any caller filter, then applies any position choice.
 */
package org.minotra.xpath;

import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Content;

public class ChildRule extends XPathRule
{
	public ChildRule()
	{
		super(new NodeFilter(Content.ELEMENT));
	}

	public ChildRule(Filter filter)
	{
		super(filter.and(new NodeFilter(Content.ELEMENT)));
	}

	@Override
	public List<Content> apply(Content context)
	{
		result = context.getContents(restrict);
		return getResult();
	}
}
