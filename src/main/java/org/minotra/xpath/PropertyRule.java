/*
 * Step that returns those attributes of the context node that pass the filter, which the
 * constructors always and with the Content.ATTRIBUTE node filter.
 */
package org.minotra.xpath;

import java.util.ArrayList;
import java.util.List;

import org.minotra.filter.Filter;
import org.minotra.filter.NodeFilter;
import org.minotra.xml.Attribute;
import org.minotra.xml.Content;

public class PropertyRule extends XPathRule
{
	public PropertyRule()
	{
		super(new NodeFilter(Content.ATTRIBUTE));
	}

	public PropertyRule(Filter filter)
	{
		super(filter.and(new NodeFilter(Content.ATTRIBUTE)));
	}

	@Override
	public List<Content> apply(Content context)
	{
		// A fresh list in getAttributes order each call, so a position predicate counts only the
		// accepted attributes.
		result = new ArrayList<>();

		for( Attribute attribute : context.getAttributes() )
			if( restrict.accept(attribute) ) result.add(attribute);

		return getResult();
	}
}
