package seco.util.iterator;

import com.hp.hpl.jena.util.iterator.ClosableIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A simple {@link ClosableIterator} wraps an
 * existing iterator.
 * 
 */

public class BasicIterator implements ClosableIterator
{
  //ATTRIBUTES-----------------------------
  private Iterator andThen;
  /**
   * Default filter accepts everything and the default map is identity, so constructors only
   * replace them when non-null.
   */
  private IterationFilter filter;
  private Iterator iter;
  private IterationMap map;
  private Object next;

  //CONSTRUCTORS------------------------------
  /**
   * Creates an empty iterator.
   */
  public BasicIterator()
  {
    this.andThen = null;
    this.filter = new IterationFilter()
    {
      public boolean accept(Object o)
      {
        return true;
      }
    };
    this.iter = null;
    this.map = new IterationMap()
    {
      public Object map(Object o)
      {
        return o;
      }
    };
    this.next = null;
  }

  /**
   * Creates a singleton iterator.
   * 
   * @param singleton
   *          the only object returned by
   *          the iterator
   */
  public BasicIterator(Object singleton)
  {
    this();
    // The singleton is pre-loaded as the pending element with no backing iterator, so a null
    // singleton gives an empty iterator.
    this.next = singleton;
  }

  /**
   * Creates an iterator on the given
   * <code>Iteator</code>.
   * 
   * @param iter {@link Iterator} that is iterated
   */
  public BasicIterator(Iterator iter)
  {
    this(iter, null, null);
  }

  /**
   * Creates an iterator on the given
   * <code>Iteator</code>. Objects in the
   * given iterato is filtered through
   * <code>IterationFilter</code>.
   * 
   * @param iter {@link Iterator} that is iterated
   * @param filter used filter for the iterated
   *        objects
   */
  public BasicIterator(Iterator iter, IterationFilter filter)
  {
    this(iter, filter, null);
  }

  /**
   * Creates an iterator on the given
   * <code>Iteator</code>. Objects in the
   * given iterator is filtered through
   * <code>IterationFilter</code> and mapped
   * according to the <code>IterationMap</code>.
   * 
   * @param iter {@link Iterator} that is iterated
   * @param filter used filter for the iterated
   *        objects
   * @param map mapping function for the iterated
   *        objects
   */
  public BasicIterator(Iterator iter, IterationFilter filter, IterationMap map)
  {
    this();
    this.iter = iter;
    if (filter != null)
      this.filter = filter;
    if (map != null)
      this.map = map;
  }

  /**
   * Creates an iterator on the given
   * <code>Iteator</code> that maps
   * the elements using the given map.
   * 
   * @param iter {@link Iterator} that is iterated
   * @param map mapping function for the iterated
   *        objects
   */
  public BasicIterator(Iterator iter, IterationMap map)
  {
    this(iter, null, map);
  }

  public BasicIterator(BasicIterator iter, Iterator andThen)
  {
    // The wrapped BasicIterator becomes the source; it has applied its own filter and map already,
    // so elements of both iterators are returned as they come.
    this(iter, null, null);
    this.andThen = andThen;
  }

  // PUBLIC BasicIterator---------------------
  /**
   * Returns a <code>BasicIterator</code> that
   * first iterates over elements of this 
   * iterator and then over elements of the
   * given iterator
   * 
   * @param andThen iterator iterated after
   *        the elements of this iterator are
   *        iterated
   * @return new {@link BasicIterator}
   */
  public BasicIterator andThen(Iterator andThen)
  {
    return new BasicIterator(this, andThen);
  }

  //PUBLIC ClosableIterator------------------
  public void close()
  {
    // Closing releases the source and the chained iterator, so a closed BasicIterator reports no
    // more elements.
    if (iter instanceof ClosableIterator)
      ((ClosableIterator) iter).close();
    iter = null;
    next = null;

    if (andThen != null)
    {
      if (andThen instanceof ClosableIterator)
        ((ClosableIterator) andThen).close();
      andThen = null;
    }
  }

  public boolean hasNext()
  {
    boolean rv = false;

    // Null serves as "no pending element", so null elements from the source are dropped and never
    // returned.
    while (next == null && iter != null && iter.hasNext())
    {
      next = iter.next();
      if (!filter.accept(next))
        next = null;
    }

    rv = (next != null || (andThen != null && andThen.hasNext()));
    if (!rv)
      close();

    return rv;
  }

  public Object next()
  {
    Object rv = null;
    
    if (hasNext())
    {
      if (next != null)
      {
        rv = next;
        next = null;
      }
      else
      {
        // Only reached when the own source is exhausted, so elements of this iterator always come
        // before those of andThen.
        rv = andThen.next();
      }
      rv = map.map(rv);
    }
    else
      throw new NoSuchElementException();

    return rv;
  }

  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  //STATIC---------------------------------
  /**
   * Filter the duplicate elements from the
   * given iterator
   * 
   * @param iter an iterator
   * @return a <code>BasicIterator</code> 
   *        that filters the duplicate 
   *        elements
   */
  public static BasicIterator uniqueIterator(Iterator iter)
  {
    return new BasicIterator(iter, new UniqueFilter());
  }
}
