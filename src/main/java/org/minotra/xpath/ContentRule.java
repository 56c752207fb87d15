/*
 * Step like ChildRule but without the element-type filter: it returns the context's contents
 * accepted by the given filter, narrowed by any position.
 */
package org.minotra.xpath;

import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Content;

public class ContentRule extends XPathRule
{
	public ContentRule()
	{
		super(new NodeFilter());
	}

	public ContentRule(Filter filter)
	{
		super(filter);
	}

	@Override
	public List<Content> apply(Content context)
	{
		result = context.getContents(restrict);
		return getResult();
	}
}
