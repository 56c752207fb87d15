/*
 * Compiles a pattern once through XPathReader, then evaluates it by passing a node set through
 * each rule in turn, so one rule's outputs become the next rule's inputs.
 */
package org.minotra.xpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.minotra.xml.Content;

public class XPath
{
	private String xpathString;
	private List<XPathRule> xpathRules;

	public XPath( String pattern ) throws XPathError
	{
		XPathReader reader = new XPathReader(pattern);

		xpathString = pattern;
		xpathRules = reader.readPattern();
	}

	public String getPattern()
	{
		return xpathString;
	}

	public List<XPathRule> getRules()
	{
		return xpathRules;
	}

	public List<Content> match(Content context)
	{
		return match(Collections.singletonList(context));
	}

	/**
	 * Each node is replaced by its rule outputs in order, without removing duplicates; with no
	 * rules the loop never runs and an empty list comes back.
	 */
	public List<Content> match(List<Content> context)
	{
		List<Content> open = new ArrayList<>(context);
		List<Content> closed = Collections.emptyList();

		for( XPathRule rule : xpathRules )
		{
			closed = new ArrayList<Content>();

			while( ! open.isEmpty() )
			{
				Content node = open.remove(0);
				closed.addAll(rule.apply(node));
			}

			open = closed;
		}

		return closed;
	}
}
