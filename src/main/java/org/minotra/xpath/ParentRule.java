/*
 * Step that yields the context node's parent as a one-element list when the filter accepts it,
 * otherwise an empty list; the reader builds it for '..'.
 */
package org.minotra.xpath;

import java.util.Collections;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.xml.Content;

public class ParentRule extends XPathRule
{
	public ParentRule()
	{
		// no special restrictions on the parent node.
	}

	public ParentRule(Filter filter)
	{
		super(filter);
	}

	@Override
	public List<Content> apply(Content context)
	{
		Content parent = context.getParent();

		if( restrict.accept(parent) )
			result = Collections.singletonList(parent);
		else result = Collections.emptyList();

		return getResult();
	}
}
