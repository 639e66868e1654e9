package seco.util.rdf.path;

import java.util.List;

/**
 * A path as an ordered sequence of links followed from a start node.
 */
public interface RDFPath
{
  /**
   * @return List containing the Link compopitions of this RDFPath
   */
  public List getPath();
}
