/*
 * Lays out the widgets of a container in passes over a graph of runs and chain nodes.
 * analyzeLayout rebuilds the run list from the root's children, resets and resolves the runs, and
 * then uses collectSides and collectConnected to split the graph into groups. resolveDirectWidgets
 * measures what it can up front, finalizeDimensions settles the rest from resolved size nodes, and
 * computeMinOffset reads the groups to find the size a side needs. Every measurement goes through
 * applyMeasure. State lives in untyped fields that are cast on each use: context is the host
 * container, stats the root, buffer the run list, pending the group list, matcher the Measurer and
 * childMatcher its reused request.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public final class XmltvParser {
    // os campos sao compartilhados pelo parser de XMLTV e pelo grafo de medidas de layout;
    // o tipo real de cada um depende de qual dos dois usa a instancia.

    private static final String TAG_CHANNEL = "channel";
    private static final String TAG_PROGRAMME = "programme";
    private static final String CLOSE_CHANNEL = "</channel>";
    private static final String CLOSE_PROGRAMME = "</programme>";

    /**
     * analyzeLayout clears it as its very last step, so it stays set if the rebuild throws.
     */
    public boolean needsResync;
    public boolean finished;
    public Object context;
    public Object stats;
    public Serializable buffer;
    public Object pending;
    public Object matcher;
    public Object childMatcher;

    /**
     * Flood fill over the dependency graph: every run reachable from node joins currentGroup. The
     * group test below stops revisits, which keeps cycles from recursing forever.
     */
    public void collectConnected(ChainNode node, int side, ArrayList<ComponentGroup> resultOut, ComponentGroup currentGroup) {
        // Every step works on the node's owning run, and the walk moves from run to run through
        // the nodes listed on that run's ends.
        WidgetConnection run = node.owner;
        ComponentGroup existingGroup = run.group;
        ChainNode endNode = run.endNode;
        ChainNode startNode = run.startNode;
        // A run grouped earlier, by this walk or by a previous top-level call, ends the step, so a
        // run joins at most one group and a top-level call that starts from it creates no group.
        if (existingGroup != null) return;
        Widget host = (WidgetContainer) context;
        // The host's own horizontal and vertical runs are never put in a group, so groups don't
        // merge through the shared parent.
        if (run == host.horizontal || run == host.vertical) return;

        // The first run reached from a top-level call becomes the group anchor. computeMinOffset
        // later measures from it.
        if (currentGroup == null) {
            // Each top-level call that reaches an ungrouped run adds exactly one group to
            // resultOut; the recursive calls only add runs to that group.
            currentGroup = new ComponentGroup();
            currentGroup.anchor = null;
            currentGroup.runs = new ArrayList<>();
            currentGroup.anchor = run;
            resultOut.add(currentGroup);
        }
        // The group is set before any neighbour is visited; if it were set afterwards, a cycle
        // would reach this run again while it was still ungrouped.
        run.group = currentGroup;
        currentGroup.runs.add(run);

        // Children that are not ChainNode are skipped here; collectSides is where WidgetConnection
        // children are entered.
        for (ChainElement ce : (ArrayList<ChainElement>) startNode.children) {
            if (ce instanceof ChainNode) {
                collectConnected((ChainNode) ce, side, resultOut, currentGroup);
            }
        }
        for (ChainElement ce : (ArrayList<ChainElement>) endNode.children) {
            if (ce instanceof ChainNode) {
                collectConnected((ChainNode) ce, side, resultOut, currentGroup);
            }
        }
        // The barrier's extra node is followed only for side 1.
        if (side == 1 && run instanceof BarrierConnection) {
            for (ChainElement ce : (ArrayList<ChainElement>) ((BarrierConnection) run).node.children) {
                if (ce instanceof ChainNode) {
                    collectConnected((ChainNode) ce, side, resultOut, currentGroup);
                }
            }
        }

        // Dependents are followed as well as children, so a run joins the group through either
        // list of its start node or its end node.
        for (ChainNode dep : (ArrayList<ChainNode>) startNode.dependents) {
            collectConnected(dep, side, resultOut, currentGroup);
        }
        for (ChainNode dep : (ArrayList<ChainNode>) endNode.dependents) {
            collectConnected(dep, side, resultOut, currentGroup);
        }
        if (side == 1 && run instanceof BarrierConnection) {
            for (ChainNode dep : (ArrayList<ChainNode>) ((BarrierConnection) run).node.dependents) {
                collectConnected(dep, side, resultOut, currentGroup);
            }
        }
    }

    /**
     * Widgets whose size doesn't depend on the solver are measured here and marked laidOut. Others
     * get only a pendingSize, or nothing, and are left to the solver and finalizeDimensions.
     */
    public void resolveDirectWidgets(WidgetContainer container) {
        // measures holds the container's own type for each side, index 0 for width and index 1 for
        // height, and is consulted only for percent sizes.
        ArrayList children = container.children;
        int[] measures = container.measures;
        for (Widget widget : (ArrayList<Widget>) children) {
            int[] wm = widget.measures;
            Anchor[] anchors = widget.anchors;
            Anchor bottomAnchor = widget.bottom;
            Anchor topAnchor = widget.top;
            Anchor rightAnchor = widget.right;
            Anchor leftAnchor = widget.left;
            // hm and vm are local copies: the downgrades below change this pass and the types
            // written to the runs, but widget.measures keeps its values for finalizeDimensions.
            int hm = wm[0];
            int vm = wm[1];

            // Visibility 8 is marked laid out without being measured.
            if (widget.visibility == 8) {
                widget.laidOut = true;
                continue;
            }

            float horizontalPercent = widget.horizontalPercent;
            // A percent below 1 switches measure type 3 to mode 2.
            if (horizontalPercent < 1.0f && hm == 3) {
                widget.horizontalMode = 2;
            }
            float verticalPercent = widget.verticalPercent;
            if (verticalPercent < 1.0f && vm == 3) {
                widget.verticalMode = 2;
            }

            // With a positive ratio, a type 3 side opposite a type 1 or type 2 side gets mode 3,
            // so it can follow the other side; when both sides are type 3, mode 3 goes only to a
            // side still at mode 0.
            if (widget.aspectRatio > 0) {
                if (hm == 3 && (vm == 2 || vm == 1)) {
                    widget.horizontalMode = 3;
                } else if (vm == 3 && (hm == 2 || hm == 1)) {
                    widget.verticalMode = 3;
                } else if (hm == 3 && vm == 3) {
                    if (widget.horizontalMode == 0) widget.horizontalMode = 3;
                    if (widget.verticalMode == 0) widget.verticalMode = 3;
                }
            }

            // Mode 1 needs targets on both opposite anchors. With one side free it falls back to
            // type 2 for this pass.
            if (hm == 3 && widget.horizontalMode == 1 && (leftAnchor.target == null || rightAnchor.target == null)) {
                hm = 2;
            }
            if (vm == 3 && widget.verticalMode == 1 && (topAnchor.target == null || bottomAnchor.target == null)) {
                vm = 2;
            }

            // The runs get the type after any downgrade, and the mode as the ratio and percent
            // steps left it.
            widget.horizontal.measureType = hm;
            int hMode = widget.horizontalMode;
            widget.horizontal.measureMode = hMode;
            widget.vertical.measureType = vm;
            int vMode = widget.verticalMode;
            widget.vertical.measureMode = vMode;

            // Both sides are measurable right away. Type 4 becomes a fixed size: the container
            // size minus both margins. For example, width 400 with margins 16 and 24 gives 360.
            if ((hm == 4 || hm == 1 || hm == 2) && (vm == 4 || vm == 1 || vm == 2)) {
                int hsp = widget.width();
                if (hm == 4) {
                    hsp = container.width() - leftAnchor.margin - rightAnchor.margin;
                    hm = 1;
                }
                int vsp = widget.height();
                if (vm == 4) {
                    vsp = container.height() - topAnchor.margin - bottomAnchor.margin;
                    vm = 1;
                }
                applyMeasure(hm, hsp, vm, vsp, widget);
                // The size nodes take widget.width() and widget.height() as read after measuring,
                // not hsp and vsp.
                widget.horizontal.sizeNode.setSize(widget.width());
                widget.vertical.sizeNode.setSize(widget.height());
                widget.laidOut = true;
                continue;
            }

            if (hm == 3 && (vm == 2 || vm == 1)) {
                if (hMode == 3) {
                    // A type 2 height is measured first, with a type 2 request on both sides, so
                    // the ratio works from that result; a type 1 height uses widget.height() as it
                    // already stands.
                    if (vm == 2) {
                        applyMeasure(2, 0, 2, 0, widget);
                    }
                    int h = widget.height();
                    // Width from height and ratio, rounded: h = 100 and ratio 1.5 give 150.
                    int p = (int) (h * widget.aspectRatio + 0.5f);
                    applyMeasure(1, p, 1, h, widget);
                    widget.horizontal.sizeNode.setSize(widget.width());
                    widget.vertical.sizeNode.setSize(widget.height());
                    widget.laidOut = true;
                    continue;
                }
                if (hMode == 1) {
                    applyMeasure(2, 0, vm, 0, widget);
                    // Only a provisional size is recorded, and the widget stays not laid out.
                    widget.horizontal.sizeNode.pendingSize = widget.width();
                    continue;
                }
                // When the container's width is neither type 1 nor type 4, this falls through: vm
                // is 1 or 2, so no later block matches and the widget is left to the solver.
                if (hMode == 2) {
                    if (measures[0] == 1 || measures[0] == 4) {
                        // Percent of the container, rounded, only when the container's own width
                        // is type 1 or 4: 0.25 × 400 gives 100.
                        int p = (int) (horizontalPercent * container.width() + 0.5f);
                        applyMeasure(1, p, vm, widget.height(), widget);
                        widget.horizontal.sizeNode.setSize(widget.width());
                        widget.vertical.sizeNode.setSize(widget.height());
                        widget.laidOut = true;
                        continue;
                    }
                } else if (anchors[0].target == null || anchors[1].target == null) {
                    applyMeasure(2, 0, vm, 0, widget);
                    widget.horizontal.sizeNode.setSize(widget.width());
                    widget.vertical.sizeNode.setSize(widget.height());
                    widget.laidOut = true;
                    continue;
                }
            }

            // Mirrors the width case with the sides swapped; here aspectSide can turn the ratio
            // over.
            if (vm == 3 && (hm == 2 || hm == 1)) {
                if (vMode == 3) {
                    if (hm == 2) {
                        applyMeasure(2, 0, 2, 0, widget);
                    }
                    int w = widget.width();
                    float ratio = widget.aspectRatio;
                    // aspectSide -1 turns the ratio over: w = 200 with ratio 2 gives h = 100.
                    if (widget.aspectSide == -1) ratio = 1.0f / ratio;
                    int h = (int) (w * ratio + 0.5f);
                    applyMeasure(1, w, 1, h, widget);
                    widget.horizontal.sizeNode.setSize(widget.width());
                    widget.vertical.sizeNode.setSize(widget.height());
                    widget.laidOut = true;
                    continue;
                }
                if (vMode == 1) {
                    applyMeasure(hm, 0, 2, 0, widget);
                    widget.vertical.sizeNode.pendingSize = widget.height();
                    continue;
                }
                if (vMode == 2) {
                    // Uses measures[1], the container's height type; the width passed is
                    // widget.width() as it already stands.
                    if (measures[1] == 1 || measures[1] == 4) {
                        int p = (int) (verticalPercent * container.height() + 0.5f);
                        applyMeasure(hm, widget.width(), 1, p, widget);
                        widget.horizontal.sizeNode.setSize(widget.width());
                        widget.vertical.sizeNode.setSize(widget.height());
                        widget.laidOut = true;
                        continue;
                    }
                } else if (anchors[2].target == null || anchors[3].target == null) {
                    applyMeasure(2, 0, vm, 0, widget);
                    widget.horizontal.sizeNode.setSize(widget.width());
                    widget.vertical.sizeNode.setSize(widget.height());
                    widget.laidOut = true;
                    continue;
                }
            }

            if (hm == 3 && vm == 3) {
                // With neither side in mode 1, only the case where both are percent of a
                // fixed-size container can be solved now. Any other case is left untouched.
                if (hMode != 1 && vMode != 1) {
                    // Both container types must be 1 here; for example, 0.5 × 300 by 0.25 × 200
                    // gives 150 by 50.
                    if (vMode == 2 && hMode == 2 && measures[0] == 1 && measures[1] == 1) {
                        applyMeasure(1, (int) (horizontalPercent * container.width() + 0.5f), 1,
                                (int) (verticalPercent * container.height() + 0.5f), widget);
                        widget.horizontal.sizeNode.setSize(widget.width());
                        widget.vertical.sizeNode.setSize(widget.height());
                        widget.laidOut = true;
                    }
                    continue;
                }
                // At least one side is in mode 1, so both sides are measured as type 2 and only
                // pending sizes are kept, leaving the widget to finalizeDimensions.
                applyMeasure(2, 0, 2, 0, widget);
                widget.horizontal.sizeNode.pendingSize = widget.width();
                widget.vertical.sizeNode.pendingSize = widget.height();
            }
        }
    }

    /**
     * Rebuilds the run list from scratch, resets every run before any is resolved, and then splits
     * the graph into groups per side. The root's runs are listed but not resolved.
     */
    public void analyzeLayout() {
        // The run list is built from root, taken from stats, while the groups are collected from
        // host, taken from context.
        Widget host = (WidgetContainer) context;
        ArrayList<ComponentGroup> resultOut = (ArrayList<ComponentGroup>) pending;
        ArrayList<WidgetConnection> chainLinks = (ArrayList<WidgetConnection>) buffer;
        // The list in buffer is reused, so clearing it first keeps every run from an earlier
        // rebuild out.
        chainLinks.clear();
        WidgetContainer root = (WidgetContainer) stats;

        // root's own runs are reset here and placed first in the list.
        root.horizontal.reset();
        root.vertical.reset();
        chainLinks.add(root.horizontal);
        chainLinks.add(root.vertical);

        HashSet<WidgetConnection> slots = null;
        for (Widget widget : (ArrayList<Widget>) root.children) {
            if (widget instanceof GuideWidget) {
                // A guide widget is listed as one GuideConnection that carries its channelId, in
                // place of its two runs, which are still reset.
                WidgetConnection gl = new GuideConnection(widget);
                widget.horizontal.reset();
                widget.vertical.reset();
                gl.payload = ((GuideWidget) widget).channelId;
                chainLinks.add(gl);
                continue;
            }
            if (widget.usesHorizontalSlot()) {
                // A slot is made once per widget and kept on it, so later rebuilds reuse the same
                // object and the set holds it only once.
                if (widget.horizontalSlot == null) widget.horizontalSlot = new WidgetSlot(widget, 0);
                if (slots == null) slots = new HashSet<>();
                slots.add(widget.horizontalSlot);
            } else {
                chainLinks.add(widget.horizontal);
            }
            if (widget.usesVerticalSlot()) {
                if (widget.verticalSlot == null) widget.verticalSlot = new WidgetSlot(widget, 1);
                if (slots == null) slots = new HashSet<>();
                slots.add(widget.verticalSlot);
            } else {
                chainLinks.add(widget.vertical);
            }
            // A marker gets a MarkerConnection in addition to its two runs or slots.
            if (widget instanceof MarkerWidget) {
                chainLinks.add(new MarkerConnection(widget));
            }
        }
        // Slots are deduplicated in a set and come after all other runs. Their order among
        // themselves follows HashSet iteration.
        if (slots != null) chainLinks.addAll(slots);

        for (WidgetConnection link : chainLinks) {
            link.reset();
        }
        for (WidgetConnection link : chainLinks) {
            if (link.widget == root) continue;
            link.resolve();
        }

        // Groups are rebuilt from empty, horizontal first with side 0 and then vertical with side
        // 1, so side 0 groups come first in pending.
        resultOut.clear();
        collectSides(host.horizontal, 0, resultOut);
        collectSides(host.vertical, 1, resultOut);
        // needsResync is shared with the parser and is cleared here after a full rebuild.
        needsResync = false;
    }

    /**
     * Returns the largest size needed along side, taken over all groups whose anchor lies on that
     * side. Groups on the other side count as 0.
     */
    public int computeMinOffset(WidgetContainer host, int side) {
        // Reads the groups that the last analyzeLayout left in pending; with no groups, the result
        // is 0.
        ArrayList<ComponentGroup> groups = (ArrayList<ComponentGroup>) pending;
        int len = groups.size();
        long maxOffset = 0;
        for (int j = 0; j < len; j++) {
            ComponentGroup cg = groups.get(j);
            WidgetConnection anchorLink = cg.anchor;
            long val;
            boolean isTarget;
            // A slot anchor counts when its side matches; any other anchor counts only if it is a
            // StartBarrierConnection for side 0 or a BarrierConnection for side 1.
            if (anchorLink instanceof WidgetSlot) {
                isTarget = ((WidgetSlot) anchorLink).side == side;
            } else {
                isTarget = side == 0 ? anchorLink instanceof StartBarrierConnection : anchorLink instanceof BarrierConnection;
            }
            if (!isTarget) {
                val = 0;
            } else {
                WidgetConnection parent = side == 0 ? host.horizontal : host.vertical;
                ChainNode p1 = parent.startNode;
                ChainNode p2 = parent.endNode;
                ChainNode c1 = anchorLink.startNode;
                ChainNode c2 = anchorLink.endNode;
                // An end counts as tied when its dependents include the parent run's node at the
                // same end.
                boolean c1LinksParent = c1.dependents.contains(p1);
                boolean c2LinksParent = c2.dependents.contains(p2);
                long childSize = anchorLink.span();
                // With both ends tied, take spanMax 80, spanMin -70, childSize 40, c1.offset 10
                // and c2.offset -10: rawEnd 40 gives head 30, tail 70 - 40 - 10 = 20 becomes 10,
                // bias 0.5 gives totalSpring 80 split into 40 and 40, and val is 10 + 40 + 40 + 40
                // + 10 = 140.
                if (c1LinksParent && c2LinksParent) {
                    long spanMax = ComponentGroup.startOf(c1, 0);
                    long spanMin = ComponentGroup.endOf(c2, 0);
                    long rawEnd = spanMax - childSize;
                    long head = rawEnd >= -c2.offset ? rawEnd + c2.offset : rawEnd;
                    long tail = -spanMin - childSize - c1.offset;
                    tail = tail >= c1.offset ? tail - c1.offset : tail;
                    float bias = side == 0 ? anchorLink.widget.horizontalBias : (side == 1 ? anchorLink.widget.verticalBias : -1.0f);
                    long totalSpring = 0L;
                    if (bias > 0) {
                        // Bias 0 leaves totalSpring at 0. For example, head 30, tail 20 and bias
                        // 0.5 give 30/0.5 + 20/0.5 = 100, split into maxHead 50 and tailSpace 50.
                        totalSpring = (long) ((float) head / (1.0f - bias) + (float) tail / bias);
                    }
                    long maxHead = (long) ((bias * totalSpring) + 0.5f);
                    long tailSpace = (long) ((totalSpring * (1.0f - bias)) + 0.5f);
                    val = c1.offset + childSize + maxHead + tailSpace - c2.offset;
                } else if (c1LinksParent) {
                    // Only the start is tied to the parent, so the group needs at least its reach
                    // from the start, or offset plus child size.
                    long spanMax = ComponentGroup.startOf(c1, c1.offset);
                    val = Math.max(spanMax, c1.offset + childSize);
                } else if (c2LinksParent) {
                    // The signs are flipped for the end: c2.offset -10, childSize 40 and spanMin
                    // -60 give max(60, 50) = 60.
                    long spanMin = ComponentGroup.endOf(c2, c2.offset);
                    val = Math.max(-spanMin, -c2.offset + childSize);
                } else {
                    // Neither end tied: span 40 with c1.offset 10 and c2.offset -10 gives 60.
                    val = anchorLink.span() + c1.offset - c2.offset;
                }
            }
            // maxOffset starts at 0, so a negative val never raises it and the result is at least
            // 0 before the cast.
            maxOffset = Math.max(maxOffset, val);
        }
        // The long maximum is cut to int on return.
        return (int) maxOffset;
    }

    /**
     * Second pass for widgets not laid out earlier. One side solved lets the other be measured,
     * and both solved fixes the size.
     */
    public void finalizeDimensions() {
        for (Widget widget : (ArrayList<Widget>) ((WidgetContainer) context).children) {
            if (widget.laidOut) continue;
            // The types are read again from widget.measures, so the local downgrades of the first
            // pass don't apply here.
            int[] measures = widget.measures;
            int hm = measures[0];
            int vm = measures[1];
            // A side can take a measured size when it is type 2, or type 3 in mode 1.
            boolean useHPromotion = hm == 2 || (hm == 3 && widget.horizontalMode == 1);
            boolean useVPromotion = vm == 2 || (vm == 3 && widget.verticalMode == 1);
            ChainNode hW = widget.horizontal.sizeNode;
            boolean resH = hW.resolved;
            ChainNode vW = widget.vertical.sizeNode;
            boolean resV = vW.resolved;

            // With one side resolved and the other not promotable, or with neither side resolved,
            // nothing is measured and the widget waits for a later pass.
            if (resH && resV) {
                applyMeasure(1, hW.size, 1, vW.size, widget);
                widget.laidOut = true;
            } else if (resH && useVPromotion) {
                applyMeasure(1, hW.size, 2, vW.size, widget);
                WidgetConnection l = widget.vertical;
                // A type 3 side only gets a pendingSize, so the widget stays open for another
                // pass.
                if (vm == 3) {
                    l.sizeNode.pendingSize = widget.height();
                } else {
                    l.sizeNode.setSize(widget.height());
                    widget.laidOut = true;
                }
            } else if (resV && useHPromotion) {
                applyMeasure(2, hW.size, 1, vW.size, widget);
                WidgetConnection l = widget.horizontal;
                if (hm == 3) {
                    l.sizeNode.pendingSize = widget.width();
                } else {
                    l.sizeNode.setSize(widget.width());
                    widget.laidOut = true;
                }
            }

            // The vertical listener is told only once the widget is fully laid out.
            if (widget.laidOut) {
                WidgetListener lis = widget.vertical.listener;
                if (lis != null) lis.notifyValue(widget.listenerValue);
            }
        }
    }

	/**
	 * One MeasureRequest, kept in childMatcher, is reused for every call. Results are copied onto
	 * the widget before the next call overwrites them.
	 */
	public void applyMeasure(int widthType, int width, int heightType, int height, Widget widget) {
		// All four inputs are set on every call, so no size from the previous widget's request is
		// reused.
		MeasureRequest mr = (MeasureRequest) childMatcher;
		mr.horizontalType = widthType;
		mr.verticalType = heightType;
		mr.horizontalSize = width;
		mr.verticalSize = height;
		((Measurer) matcher).measure(widget, mr);
		widget.setMeasuredWidth(mr.measuredWidth);
		widget.setMeasuredHeight(mr.measuredHeight);
		widget.measureState = mr.state;
		widget.setBaseline(mr.baseline);
	}

    /**
     * Starts one top-level walk, with no group, for each child of run's start and end nodes, so
     * every ungrouped run reached begins a new group. A WidgetConnection child is entered through
     * the matching end: its startNode from the start list and its endNode from the end list.
     */
    public void collectSides(WidgetConnection run, int side, ArrayList<ComponentGroup> groups) {
        ChainNode startChain = run.startNode;
        ChainNode endChain = run.endNode;

        for (ChainElement ce : (ArrayList<ChainElement>) startChain.children) {
            if (ce instanceof ChainNode) {
                collectConnected((ChainNode) ce, side, groups, null);
            } else if (ce instanceof WidgetConnection) {
                collectConnected(((WidgetConnection) ce).startNode, side, groups, null);
            }
        }
        for (ChainElement ce : (ArrayList<ChainElement>) endChain.children) {
            if (ce instanceof ChainNode) {
                collectConnected((ChainNode) ce, side, groups, null);
            } else if (ce instanceof WidgetConnection) {
                collectConnected(((WidgetConnection) ce).endNode, side, groups, null);
            }
        }

        // For side 1, run must be a BarrierConnection or the cast fails. The caller passes
        // host.vertical here.
        if (side == 1) {
            // Only the ChainNode children of the barrier's node are walked here.
            for (ChainElement ce : (ArrayList<ChainElement>) ((BarrierConnection) run).node.children) {
                if (ce instanceof ChainNode) {
                    collectConnected((ChainNode) ce, side, groups, null);
                }
            }
        }
    }
}
