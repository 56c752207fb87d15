/*
 * Step for '//': it collects every node the context's filtered iterator yields, in iteration
 * order, into a fresh list, then applies any position choice.
 */
package org.minotra.xpath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Content;

public class SubtreeRule extends XPathRule
{
	public SubtreeRule()
	{
		super(new NodeFilter(130));
	}

	public SubtreeRule(Filter filter)
	{
		super(filter);
	}

	@Override
	public List<Content> apply(Content context)
	{
		result = new ArrayList<>();
		Iterator<Content> iter = context.iterator(restrict);

		while( iter.hasNext() ) result.add(iter.next());

		return getResult();
	}
}
