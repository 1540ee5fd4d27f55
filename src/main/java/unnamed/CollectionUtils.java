/*
 * Static helpers that turn collections into lists or sets and test membership. Empty and
 * single-element inputs get shared empty or singleton results; larger inputs are copied into new
 * mutable collections.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;

public abstract class CollectionUtils
extends Object
{
	/**
	 * Sizes 0 and 1 return an empty or singleton list rather than a fresh ArrayList, so callers
	 * must not add to those results.
	 */
	public static List toList(Collection collection)
	{
		// Forces a NullPointerException at once if collection is null.
		collection.getClass();
		int size = collection.size();

		Object e;

		switch(size)
		{
			default:
				 return new ArrayList<>(collection);
			case 1:
			{
				// A List gives its single element by index; any other collection reads it through
				// an iterator.
				boolean isList = collection instanceof List;

				if (isList)
				{
					e = ((List) collection).get(0);

					return Collections.singletonList(e);
				}
				else
				{
					e = collection.iterator().next();

					return Collections.singletonList(e);
				}
			}
			case 0:
				return EmptyList.INSTANCE;
		}
	}

	/**
	 * Duplicates collapse and first-seen order is kept: [a, b, a] yields a set iterating a then b,
	 * while [a] yields a singleton and [] the shared empty set.
	 */
	public static Set toSet(ArrayList arrayList)
	{
		int size = arrayList.size();

		Collection set;
		Object e;

		switch(size)
		{
			case 1:
			{
				e = arrayList.get(0);

				return Collections.singleton(e);
			}
			case 0:
				return EmptySet.INSTANCE;
			default:
			{
				// capacity sized for the element count
				set = new LinkedHashSet<>(kotlin.collections.MapsKt.mapCapacity(arrayList.size()));
				Iterator iterator = arrayList.iterator();

				while (iterator.hasNext())
				{
					Object next = iterator.next();
					set.add(next);
				}
			}
		}

		return (Set) set;
	}

	/**
	 * Collections answer through their own contains; any other Iterable is walked and compared
	 * with equalsNullSafe, so a null element matches a null entry.
	 */
	public static boolean containsElement(Iterable iterable, Object element)
	{
		iterable.getClass();
		int index = 0;

		boolean iterable_;

		if (iterable instanceof Collection)
		{
			iterable_ = ((Collection) iterable).contains(element);
		}
		else if (!(iterable instanceof List))
		{
			boolean found = false;

			for (Object next : iterable)
			{
				// The running index wraps negative only after more than Integer.MAX_VALUE
				// elements, and that case throws instead of giving a wrong answer.
				if (index < 0)
				{
					throw new ArithmeticException("Index overflow has happened.");
				}

				if (AndroidHelpers.equalsNullSafe(element, next))
				{
					found = true;
					break;
				}
				index += 1;
			}

			// Without a match the index is set to -1, so the result is false; a match at position
			// 0 still gives true.
			if (!found)
			{
				index = -1;
			}

			return (index >= 0);
		}
		else
		{
			iterable_ = ((List) iterable).indexOf(element) >= 0;
		}

		return iterable_;
	}
}
