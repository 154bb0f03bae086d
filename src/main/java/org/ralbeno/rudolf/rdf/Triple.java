/*
 * A plain data holder for one RDF statement. Each of subject, predicate and object has two fields:
 * the value written at that position and the binding recorded for it. It also has a flag marking
 * the object as a literal. No method checks or links these fields, so each is exactly what its
 * setter last received.
 */
package org.ralbeno.rudolf.rdf;

/**
 * One RDF statement as the Squish parser collects it: subject, predicate and object, each with
 * the variable bound at that position, or the position's own value when it holds a literal.
 */
public class Triple
{
    private String subject;
    private String predicate;
    private String object;
    /**
     * The binding fields are separate from the plain fields above, and nothing here keeps them in
     * step, so a caller must set each pair itself.
     */
    private String subjectBinding;
    private String predicateBinding;
    private String objectBinding;
    /**
     * Starts false and only setAsLiteral changes it; no method here clears it or reads it back.
     */
    private boolean objectIsLiteral = false;

    public Triple()
    {
    }

    public String getSubject()
    {	return(subject);
    }

    public void setSubject(String subject)
    {	this.subject = subject;
    }

    public String getPredicate()
    {	return(predicate);
    }

    public void setPredicate(String predicate)
    {	this.predicate = predicate;
    }

    public String getObject()
    {	return(object);
    }

    public void setObject(String object)
    {	this.object = object;
    }

    public String getSubjectBinding()
    {	return(subjectBinding);
    }

    public void setSubjectBinding(String subjectBinding)
    {	this.subjectBinding = subjectBinding;
    }

    public String getPredicateBinding()
    {	return(predicateBinding);
    }

    public void setPredicateBinding(String predicateBinding)
    {	this.predicateBinding = predicateBinding;
    }

    public String getObjectBinding()
    {	return(objectBinding);
    }

    public void setObjectBinding(String objectBinding)
    {	this.objectBinding = objectBinding;
    }

    /**
     * Marks the object as a literal value rather than a resource.
     */
    public void setAsLiteral()
    {	this.objectIsLiteral = true;
    }
}
