/*
 * Step that yields the context node itself when the filter accepts it, else nothing; the reader
 * builds it for '.' and for a predicate that has no step before it.
 */
package org.minotra.xpath;

import java.util.Collections;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.xml.Content;

public class ContextRule extends XPathRule
{
	public ContextRule()
	{
		// no need for any special restrictions: any node is accepted.
	}

	public ContextRule(Filter filter)
	{
		super(filter);
	}

	@Override
	public List<Content> apply(Content context)
	{
		if( restrict.accept(context) )
			result = Collections.singletonList(context);
		else result = Collections.emptyList();

		return getResult();
	}
}
