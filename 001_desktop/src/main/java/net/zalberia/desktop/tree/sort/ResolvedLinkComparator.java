package net.zalberia.desktop.tree.sort;

import java.util.Comparator;

import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.constants.types.LinkType;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.engine.util.compare.TextComparator;
import net.zalberia.model.catalogue.Link;

/**
 * Compares the user objects of two nodes, resolving links to their targets first.
 *
 */
public class ResolvedLinkComparator implements Comparator {

    /**
     * The resolver.
     */
    private EntryRules resolver;

    /**
     * The text comparator.
     */
    private TextComparator textComparator = new TextComparator();

    /**
     * Instantiates a new resolved link comparator.
     */
    public ResolvedLinkComparator() {
        // Without a resolver, links are compared as the links themselves.
        this(null);
    }

    /**
     * Instantiates a new resolved link comparator.
     *
     * @param resolver the resolver
     */
    public ResolvedLinkComparator(EntryRules resolver) {
        this.resolver = resolver;
    }

    /**
     * Compare nodes.
     *
     * @param nodeOne the node one
     * @param nodeTwo the node two
     * @return the int
     */
    public int compareNodes(RosterTreeNode nodeOne, RosterTreeNode nodeTwo) {
        Object leftObject = nodeOne.getValue();
        Object rightObject = nodeTwo.getValue();

        // Links are resolved only when both sides are links, so a mixed pair is compared
        // unresolved.
        if ((leftObject instanceof Link) && (rightObject instanceof Link)) {
            leftObject = resolveLink((Link) leftObject);
            rightObject = resolveLink((Link) rightObject);
        }
        return textComparator.compare(leftObject, rightObject);
    }

    /**
     * Resolve link.
     *
     * @param link the link
     * @return the object
     */
    private Object resolveLink(Link link) {
        // An empty target or the target "no child" cannot be resolved, so the link itself is
        // returned.
        if (resolver == null || StringUtils.isEmpty(link.getTargetId()) ||
                link.getTargetId().equals("no child")) {
            return link;
        }
        // The link type is matched as a string against LinkType.toString. Any other type falls
        // through to the link itself.
        if (link.getLinkType().equals(LinkType.ENTRY.toString())) {
            return resolver.getEntry(link.getTargetId());
        } else if (link.getLinkType().equals(LinkType.ENTRY_GROUP.toString())) {
            return resolver.getEntryGroup(link.getTargetId());
        } else if (link.getLinkType().equals(LinkType.PROFILE.toString())) {
            return resolver.getProfile(link.getTargetId());
        } else if (link.getLinkType().equals(LinkType.RULE.toString())) {
            return resolver.getRule(link.getTargetId());
        } else {
            //The fallback case.
            return link;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Arguments that are not RosterTreeNode throw ClassCastException.
        return compareNodes((RosterTreeNode) o1, (RosterTreeNode) o2);
    }
}
