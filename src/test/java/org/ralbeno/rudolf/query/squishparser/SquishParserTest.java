/*
 * Tests SquishParser through all of its entry points: the static parse call, the constructor that
 * takes ready-made collections, the stream, reader and token-manager constructors, and main, whose
 * standard input and output are redirected. Most tests check how each query part ends up in Triple
 * fields, in variable and graph lists and in the prefix table. Several tests share one QUERY that
 * uses every clause.
 */
package org.ralbeno.rudolf.query.squishparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.ralbeno.rudolf.rdf.Triple;

public class SquishParserTest
{
    /**
     * Uses every clause: ?t listed twice, graphs split by both comma and space, a double-colon
     * prefix, string and number objects, two constraints and the same two prefixes declared in
     * USING.
     */
    static final String QUERY =
        "SELECT ?t, ?s ?t FROM http://a.org/x, http://b.org/y http://c.org/z\n"
        + "WHERE (dc::title ?doc ?t) (ex:size ?doc ?s) (ex:lang ?doc \"en\") (ex:age ?doc 30)\n"
        + "AND ?t ~ \"Pr\" AND ?s > 10\n"
        + "USING dc FOR http://purl.org/dc/elements/1.1/ ex FOR http://example.org/";

    static Triple triple(Vector triples, int i)
    {
        return (Triple) triples.elementAt(i);
    }

    /**
     * Swaps System.in and System.out so main reads the given text and its printing is captured.
     * The finally block restores both even when main throws, so later tests don't inherit the
     * redirected streams.
     */
    static String run(String[] args, String stdin) throws Exception
    {
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(stdin.getBytes("utf-8")));
            System.setOut(new PrintStream(out, true, "utf-8"));
            SquishParser.main(args);
        } finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        return out.toString("utf-8");
    }

    @Test
    public void parseFillsEveryPart()
    {
        SquishParser p = SquishParser.parse(QUERY);
        // A second parse made after the first; the checks on p below show that it leaves the
        // earlier result unchanged, since no "z" appears.
        SquishParser.parse("SELECT ?z WHERE (ex:p ?z ?y) USING ex FOR http://e.org/");

        // getVariables keeps SELECT order with the repeated t dropped, while getVariablesRaw
        // follows first use in the patterns: doc, then t, then s.
        assertEquals(Arrays.asList("t", "s"), p.getVariables());
        assertEquals(Arrays.asList("doc", "t", "s"), p.getVariablesRaw());
        assertEquals(Arrays.asList("http://a.org/x", "http://b.org/y", "http://c.org/z"), p.getGraphs());
        assertEquals("http://example.org/", p.getNS().get("ex"));

        Triple title = triple(p.getTriples(), 0);
        // "dc::title" expands just like a single colon, and the IRI goes to both predicate and
        // binding, whereas the variable subject leaves getSubject null and puts its name in the
        // binding.
        assertEquals("http://purl.org/dc/elements/1.1/title", title.getPredicate());
        assertEquals("http://purl.org/dc/elements/1.1/title", title.getPredicateBinding());
        assertNull(title.getSubject());
        assertEquals("doc", title.getSubjectBinding());
        assertEquals("t", title.getObjectBinding());
        assertEquals("http://example.org/size", triple(p.getTriples(), 1).getPredicate());
        // The string literal "en" is stored in the binding without its quotes.
        assertEquals("en", triple(p.getTriples(), 2).getObjectBinding());

        // A constraint is stored as a Triple: the variable as subject, the operator as predicate
        // and the unquoted value as object.
        Triple like = triple(p.getConstraints(), 0);
        assertEquals("t", like.getSubject());
        assertEquals("~", like.getPredicate());
        assertEquals("Pr", like.getObject());
        Triple greater = triple(p.getConstraints(), 1);
        assertEquals(">", greater.getPredicate());
        assertEquals("10", greater.getObject());
    }

    @Test
    public void numberInPatternIsKept()
    {
        // Index 3 is (ex:age ?doc 30); the number fills both the object and its binding.
        Triple age = triple(SquishParser.parse(QUERY).getTriples(), 3);
        assertEquals("30", age.getObject());
        assertEquals("30", age.getObjectBinding());
    }

    @Test
    public void parseReturnsNullOnError()
    {
        // A dangling operator and a stray '#' both give null instead of throwing; the later main
        // test shows that '#' is a lexical error.
        assertNull(SquishParser.parse("SELECT ?a WHERE (ex:p ?a ?b) AND ?a > "));
        assertNull(SquishParser.parse("SELECT ?a WHERE #"));
    }

    @Test
    public void prefixExpansionKeepsUnknownPrefixes()
    {
        // foo is never declared, so foo:bar stays as written. The constant subject lands in the
        // binding, and the second "ex FOR" replaces the first.
        SquishParser p = SquishParser.parse(
            "SELECT ?x WHERE (foo:bar http://x.org/a ?x) USING ex FOR http://example.org/ ex FOR http://e.org/");
        Triple t = triple(p.getTriples(), 0);
        assertEquals("foo:bar", t.getPredicate());
        assertEquals("http://x.org/a", t.getSubjectBinding());
        assertEquals("http://e.org/", p.getNS().get("ex"));
    }

    @Test
    public void mainReadsFileOrStandardInput() throws Exception
    {
        File f = File.createTempFile("query", ".sq");
        f.deleteOnExit();
        Files.write(f.toPath(), QUERY.getBytes("utf-8"));

        // A successful parse prints nothing, whether the query comes from a file or from standard
        // input. A missing file prints a message that is trimmed of its line end.
        assertEquals("", run(new String[] {f.getPath()}, ""));
        assertEquals("", run(new String[0], "SELECT ?x WHERE (ex:p ?x ?y)"));
        assertEquals("SquishParser:  File no/such.sq not found.", run(new String[] {"no/such.sq"}, "").trim());
    }

    @Test
    public void mainReportsParseAndLexicalErrors() throws Exception
    {
        // "trailing" starts at column 30 because the 29 characters before it end with the closing
        // parenthesis and a space.
        String parse = run(new String[0], "SELECT ?x WHERE (ex:p ?x ?y) trailing");
        assertTrue(parse, parse.contains("line 1, column 30"));
        assertTrue(parse, parse.contains("SquishParser:  Encountered errors during parse."));

        // "SELECT ?x WHERE " is 16 characters, so '#' sits at column 17.
        String lexical = run(new String[0], "SELECT ?x WHERE #\n");
        assertTrue(lexical, lexical.contains("Lexical error at line 1, column 17"));
        assertTrue(lexical, lexical.contains("SquishParser:  Encountered exception during tokening."));
    }

    @Test
    public void constructorFromCollectionsExpandsAndBinds()
    {
        Triple t = new Triple();
        t.setPredicate("ex::knows");
        t.setSubject("http://x.org/a");
        t.setObjectBinding("who");
        Vector triples = new Vector(Arrays.asList(t));
        Vector vars = new Vector(Arrays.asList("who"));
        Hashtable ns = new Hashtable();
        ns.put("ex", "http://example.org/");

        // The vectors are kept, not copied. The constructor expands the prefixed predicate into
        // its binding, copies the constant subject into the subject binding and leaves the object
        // null.
        SquishParser p = new SquishParser(triples, vars, new Vector(), new Vector(), ns);

        assertSame(triples, p.getTriples());
        assertSame(vars, p.getVariablesRaw());
        assertEquals("http://example.org/knows", t.getPredicateBinding());
        assertEquals("http://x.org/a", t.getSubjectBinding());
        assertEquals("who", t.getObjectBinding());
        assertNull(t.getObject());
    }

    @Test
    public void streamReaderAndTokenManagerEntryPoints() throws Exception
    {
        SquishParser p = new SquishParser(new ByteArrayInputStream("SELECT ?a WHERE (ex:p ?a ?b)".getBytes("utf-8")));
        // clean runs only before this first CompilationUnit. After the ReInit run below,
        // getVariables holds both a and c.
        p.clean();
        p.CompilationUnit();
        assertEquals(1, p.getTriples().size());

        p.ReInit(new StringReader("SELECT ?c WHERE (ex:p ?c ?d)"));
        p.CompilationUnit();
        assertEquals(Arrays.asList("a", "c"), p.getVariables());

        p = new SquishParser(new StringReader("SELECT ?e WHERE"));
        // getToken looks ahead without consuming: token 2 is "?" here, and once getNextToken
        // consumes SELECT, token 2 becomes "e".
        assertEquals("?", p.getToken(2).toString());
        assertEquals("SELECT", p.getNextToken().toString());
        assertEquals("e", p.getToken(2).toString());

        SquishParserTokenManager tm = new SquishParserTokenManager(
            new JavaCharStream(new StringReader("SELECT ?x ?y"), 1, 1));
        p = new SquishParser(tm);
        try {
            p.CompilationUnit();
            fail();
        } catch (ParseException e) {
            // "SELECT ?x ?y" has no WHERE, so parsing fails at end of input. The first kind of
            // each expected sequence lists, in order, what may follow a variable.
            assertEquals(SquishParserConstants.EOF, e.currentToken.next.kind);
            int[] expected = new int[e.expectedTokenSequences.length];
            for (int i = 0; i < expected.length; i++) expected[i] = e.expectedTokenSequences[i][0];
            assertEquals(Arrays.toString(new int[] {
                SquishParserConstants.WHERE, SquishParserConstants.FROM,
                SquishParserConstants.COMMA, SquishParserConstants.HOOK}), Arrays.toString(expected));
            assertTrue(e.getMessage(), e.getMessage().contains("\"WHERE\""));
        }
    }
}
