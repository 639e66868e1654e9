/*
 * Follows a path of links through a Jena model from a start resource and returns every node
 * reached, as a BasicIterator. The public listValues(Resource, RDFPath) clears the shared walked
 * set and starts the recursive listValues(RDFNode, List, int) at position 0. Each step gets the
 * nodes for one link from listValues(RDFNode, Link), recurses from each of them on the next
 * position and joins the results with andThen. Because each public call clears walked, walks on
 * one instance must not run at the same time.
 */
package seco.util.rdf.path;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import seco.util.iterator.BasicIterator;
import seco.util.iterator.IterationMap;
import seco.util.rdf.path.rgx.RGXPath;

public class RDFWalker
{
  private Model model;
  /**
   * The node and position pairs that a transitive link has walked from in the current walk.
   */
  private Set walked = new HashSet();
  
  public RDFWalker(Model model)
  {
    this.model = model;
  }
  
  /**
   * Returns the prefix mapping of processed model.
   */
  public Map getNsPrefixMap()
  {
    return model.getGraph().getPrefixMapping().getNsPrefixMap();
  }

  /**
   * @param subject source/subject resource for search
   * @param path RDFPath to follow
   * @return nodes reached via given path
   */
  public BasicIterator listValues(Resource subject, RDFPath path)
  {
    // Marks left from an earlier walk would otherwise stop transitive links from leaving nodes
    // they already left before.
    walked.clear();
    return listValues(subject,
      path.getPath(),
      0);
  }
  
  protected BasicIterator listValues(RDFNode subject, List path, int pos)
  {
    // Stays null when nothing is reached, so callers, main included, must check for null.
    BasicIterator rv = null;
    
    if (pos < path.size())
    {
      Link link = (Link)path.get(pos);

      List nodes = new LinkedList();
      // This is null when the step cannot start, for example a forward link from a literal; rv
      // then stays null for this branch.
      BasicIterator nodeiter = listValues(subject, link);
      if (nodeiter != null)
      {
        // The nodes are drained into a list because they are used twice: for the next step and
        // again for the transitive repeat below.
        while (nodeiter.hasNext())
        {
          nodes.add(nodeiter.next());
        }

        // For a step that is not the last, each reached node starts its own sub-walk, and the
        // non-null results are chained in node order.
        if ((pos+1) < path.size())
        {
          for (Iterator iter = nodes.iterator() ; iter.hasNext() ; )
          {
            BasicIterator valuesiter = listValues((RDFNode)iter.next(), path, pos+1);
            if (valuesiter != null)
            {
              if (rv == null)
                rv = valuesiter;
              else
                rv = rv.andThen(valuesiter);
            }
          }
        }
        else
          rv = new BasicIterator(nodes.iterator());

        // Transitive links re-apply the same step from every reached node, once per node and
        // position, so cyclic data ends; nodes reached by several routes are returned repeatedly.
        if (link.isTransitive())
        {
          for (Iterator transiter = nodes.iterator() ; transiter.hasNext() ; )
          {
            RDFNode node = (RDFNode)transiter.next();
            // The key is a two-element list, so equal node and position pairs compare equal in the
            // HashSet; add returns false for a pair that has been seen already.
            if (!walked.add(Arrays.asList(new Object[] { node, Integer.valueOf(pos) })))
              continue;
            if (rv == null)
              rv = listValues(node, path, pos);
            else
              rv = rv.andThen(listValues(node, path, pos));
          }
        }
      }
    }
    else
    {
      // Past the end of the path, the node that was reached is itself the single result.
      rv = new BasicIterator(subject);
    }
    
    return rv;
  }
  
  public BasicIterator listValues(RDFNode subject, Link link)
  {
    BasicIterator rv = null;
    Property predicate = model.getProperty(link.getProperty());
    if (predicate != null)
    {
      if (link.isInv())
      {
        // An inverse link matches statements that have the current node as object and returns
        // their subjects.
        rv = new BasicIterator(model.listStatements(null,
          predicate,
          subject),
        new IterationMap()
        {
          public Object map(Object o)
          {
            return ((Statement)o).getSubject();
          }
        });
      }
      else if (subject instanceof Resource)
      {
        // A literal reached by an earlier step has no statements of its own, so nothing is
        // reached from it.
        rv = new BasicIterator(model.listStatements((Resource)subject,
          predicate,
          (RDFNode)null),
        new IterationMap()
        {
          public Object map(Object o)
          {
            return ((Statement)o).getObject();
          }
        });
      }
    }
    
    return rv;
  }
  
  public static void main(String[] args)
  {
    final String ERROR_MSG = "Usage: java rdfpath.RDFWalker <input> <subject> <path>";
    // Only an empty argument list is checked here; a missing subject or path argument throws
    // inside the try block and prints the usage text there.
    if (args.length == 0)
    {
      System.out.println(ERROR_MSG);
    }
    else
    {
      try
      {
        FileInputStream in = new FileInputStream(args[0]);
        // The file is parsed as RDF/XML against a fixed base URI, which resolves any relative URIs
        // in it.
        Model model = ModelFactory.createDefaultModel()
                       .read(in,
                             "http://ontology.example/walker#");
        in.close();
        RDFWalker walker = new RDFWalker(model);
        // The path is parsed with the prefixes declared in the input file, so prefixed names in
        // args[2] must use those prefixes.
        RDFPath path = new RGXPath(walker.getNsPrefixMap(),
                                   args[2]);
        BasicIterator values = walker.listValues(model.getResource(args[1]), path);
        if (values != null)
        {
          while (values.hasNext())
          {
            System.out.println(values.next());
          }
        }
      }
      catch (Exception e)
      {
        System.out.println(ERROR_MSG);
        e.printStackTrace(System.err);
      }
    }
  }
}
