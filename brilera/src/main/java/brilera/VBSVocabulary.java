/*
 * Builds one shared Jena ontology model and the BrileRa vocabulary terms taken from it, once, when
 * the class is first used. The static block reads the ontology and bookmark schema into the model.
 * It then looks up every property, resource and class by joining a namespace string from VBSConf
 * with a fixed local name. Reading those namespaces and ONT_MODEL_SPEC runs VBSConf's own static
 * setup first, so a missing brilera.conf or a bad model spec ends the JVM before any term exists
 * here. After setup, the public fields and getModel hand the same objects to every caller, and any
 * load failure exits with status 1 instead of leaving the fields half filled.
 */
package brilera;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;

/** BrileRa RDF vocabulary.
  */
public class VBSVocabulary {

  /**
   * Built once by the static block and never replaced; getModel exposes this same instance.
   */
  private static OntModel model;
  public static Property projectionOfP, subCategoryOfP, topicOfP, hasTopicP, catidP, subCategoriesP, versionInfoP;
  public static OntResource rootCategoryR;
  public static Property incBookmarksP, incCategoriesP, incPathP, incSubCategoriesP, incTopicsP;
  public static Property categoryP, projectedFromP, keywordP, bookmarkKeywordP, categoryKeywordP, constraintP, limitP, acceptLanguageP;
  public static Property incBookmarkPropertyP, incCategoryPropertyP, filterP, bookmarkP;
  public static Property incBookmarkHitsP, incPathBookmarkHitsP, incDirectBookmarkHitsP, incRemainderP;
  public static Property incSubCategoryHitsP, incPathSubCategoryHitsP;
  public static Property maxBookmarksP, maxSubCategoriesP, skipBookmarksP, skipSubCategoriesP;
  public static Property recallsP, incPositionP, onCategoryP;
  public static Property ANY_PROPERTYP;
  public static OntClass facetSelectorC, categoryC, bookmarkSelectorC, bookmarkC, categoryBaseC, categoryConstraintC;

  static {
    try {
      // ogt.owl and then bookmark.rdf are read into one shared model, in that order. If either
      // resource is missing from the classpath, toString() fails on null. The catch then ends the
      // JVM with status 1.
      model = (OntModel)ModelFactory.createOntologyModel(VBSConf.ONT_MODEL_SPEC, null)
        .read(VBSVocabulary.class.getResource("/ogt.owl").toString())
        .read(VBSVocabulary.class.getResource("/bookmark.rdf").toString());
      // Each term URI is the namespace concatenated with the local name and no separator added, so
      // the configured namespace must already end with its own separator.
      projectionOfP = model.getProperty(VBSConf.OGT_NS + "projectionOf");
      subCategoryOfP = model.getProperty(VBSConf.OGT_NS + "subCategoryOf");
      // recallsP is the only term in the bookmark namespace apart from bookmarkC; the other query
      // and category terms use OGT_NS.
      recallsP = model.getProperty(VBSConf.BM_NS + "recalls");
      topicOfP = model.getProperty(VBSConf.OGT_NS + "topicOf");
      hasTopicP = model.getProperty(VBSConf.OGT_NS + "hasTopic");
      catidP = model.getProperty(VBSConf.OGT_NS + "catid");
      subCategoriesP = model.getProperty(VBSConf.OGT_NS + "subCategories");
      // versionInfoP comes from the OWL namespace, not from either BrileRa namespace.
      versionInfoP = model.getProperty(VBSConf.OWL_NS + "versionInfo");
      // as() gives the ontology view of the root category resource, so it can be used with the
      // OntClass and Property terms.
      rootCategoryR = model
        .getResource(VBSConf.OGT_NS + "RootCategory")
        .as(OntResource.class);
      // Class terms come from getOntClass, unlike the properties above, which come from
      // getProperty.
      categoryC = model.getOntClass(VBSConf.OGT_NS + "Category");
      bookmarkC = model.getOntClass(VBSConf.BM_NS + "Bookmark");
      categoryBaseC = model.getOntClass(VBSConf.OGT_NS + "CategoryBase");
      incBookmarksP = model.getProperty(VBSConf.OGT_NS + "incBookmarks");
      incCategoriesP = model.getProperty(VBSConf.OGT_NS + "incCategories");
      incPathP = model.getProperty(VBSConf.OGT_NS + "incPath");
      incSubCategoriesP = model.getProperty(VBSConf.OGT_NS + "incSubCategories");
      incTopicsP = model.getProperty(VBSConf.OGT_NS + "incTopics");
      categoryP = model.getProperty(VBSConf.OGT_NS + "category");
      projectedFromP = model.getProperty(VBSConf.OGT_NS + "projectedFrom");
      bookmarkKeywordP = model.getProperty(VBSConf.OGT_NS + "bookmarkKeyword");
      categoryKeywordP = model.getProperty(VBSConf.OGT_NS + "categoryKeyword");
      constraintP = model.getProperty(VBSConf.OGT_NS + "constraint");
      acceptLanguageP = model.getProperty(VBSConf.OGT_NS + "acceptLanguage");
      incBookmarkPropertyP = model.getProperty(VBSConf.OGT_NS + "incBookmarkProperty");
      incCategoryPropertyP = model.getProperty(VBSConf.OGT_NS + "incCategoryProperty");
      filterP = model.getProperty(VBSConf.OGT_NS + "filter");
      bookmarkP = model.getProperty(VBSConf.OGT_NS + "bookmark");
      incBookmarkHitsP = model.getProperty(VBSConf.OGT_NS + "incBookmarkHits");
      incPathBookmarkHitsP = model.getProperty(VBSConf.OGT_NS + "incPathBookmarkHits");
      incDirectBookmarkHitsP = model.getProperty(VBSConf.OGT_NS + "incDirectBookmarkHits");
      incRemainderP = model.getProperty(VBSConf.OGT_NS + "incRemainder");
      maxBookmarksP = model.getProperty(VBSConf.OGT_NS + "maxBookmarks");
      maxSubCategoriesP = model.getProperty(VBSConf.OGT_NS + "maxSubCategories");
      incSubCategoryHitsP = model.getProperty(VBSConf.OGT_NS + "incSubCategoryHits");
      incPathSubCategoryHitsP = model.getProperty(VBSConf.OGT_NS + "incPathSubCategoryHits");
      skipBookmarksP = model.getProperty(VBSConf.OGT_NS + "skipBookmarks");
      skipSubCategoriesP = model.getProperty(VBSConf.OGT_NS + "skipSubCategories");
      incPositionP = model.getProperty(VBSConf.OGT_NS + "incPosition");
      onCategoryP = model.getProperty(VBSConf.OGT_NS + "onCategory");
      limitP = model.getProperty(VBSConf.OGT_NS + "limit");
      ANY_PROPERTYP = model.getProperty(VBSConf.OGT_NS + "ANY_PROPERTY");
    	facetSelectorC = model.getOntClass(VBSConf.OGT_NS + "FacetSelector");
       	bookmarkSelectorC = model.getOntClass(VBSConf.OGT_NS + "BookmarkSelector");
    	categoryConstraintC = model.getOntClass(VBSConf.OGT_NS + "CategoryConstraint");
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * Callers get the live shared model, so anything they add to it is seen by every later user.
   */
  public static OntModel getModel() {
    return model;
  }
}
