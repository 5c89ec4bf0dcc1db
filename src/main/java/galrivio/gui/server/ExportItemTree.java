/*
 * Keeps two lists of export items in a tree: survey questions and student questions, each under
 * its own group node beneath a hidden root. setTreeData replaces the whole content, addItems
 * appends each item to the group matching its class, and removeSelectedItems and removeAllItems
 * take items out and return them. The group nodes themselves are never removed; reset clears only
 * their children, and the getters read the leaves back in tree order.
 */
package galrivio.gui.server;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.messages.Messages;

public class ExportItemTree extends JTree 
{
    /**
     * Hidden root whose only children are the two group nodes, at positions 0 and 1.
     */
    private DefaultMutableTreeNode  rootNode = new DefaultMutableTreeNode();

    private DefaultTreeModel        treeModel = new DefaultTreeModel(rootNode);

    /**
     * Each leaf under this group holds a SentQuestion, which getSentQuestions casts back.
     */
    private DefaultMutableTreeNode  sentQuestionsNode = new DefaultMutableTreeNode(Messages.getString("surveyQuestions"));

    private DefaultMutableTreeNode  studentQuestionsNode = new DefaultMutableTreeNode(Messages.getString("studentQuestions"));


        
    public ExportItemTree()
    {
        super();

        // Initializeer rootnode:
        this.treeModel.insertNodeInto(this.sentQuestionsNode, this.rootNode, 0);
        this.treeModel.insertNodeInto(this.studentQuestionsNode, this.rootNode, 1);

        // Show the treemodel in this tree:
        this.setModel(this.treeModel);
        // With the root hidden, the two group nodes appear as the top level.
        this.setRootVisible(false);

        // Let the user select multiple leafs:
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }
    
    public void setTreeData(SentQuestion[] surveyQuestions, StudentQuestion[] studentQuestions)
    {
        DefaultMutableTreeNode leaf;    

        // Old leaves are cleared first. New leaves are inserted straight into the nodes without
        // model events, so the single structure change on the root afterwards refreshes the view;
        // leaf order follows array order.
        this.reset();

        for(int i = 0; i < surveyQuestions.length; i++)
        {
            leaf = new DefaultMutableTreeNode(surveyQuestions[i]);
            this.sentQuestionsNode.insert(leaf, i);
        }

        for(int i = 0; i < studentQuestions.length; i++)
        {
            leaf = new DefaultMutableTreeNode(studentQuestions[i]);
            this.studentQuestionsNode.insert(leaf, i);
        }
        
        this.treeModel.nodeStructureChanged(this.rootNode);       
        
        // Both groups are opened so the new leaves are visible.
        this.expandPath(new TreePath(this.treeModel.getPathToRoot(this.sentQuestionsNode)));
        this.expandPath(new TreePath(this.treeModel.getPathToRoot(this.studentQuestionsNode)));
    }

    /**
     * Removes and returns the selected leaves. A selected group node is skipped, also while it has
     * no children and so is a leaf itself. Returns an empty array when nothing is selected.
     */
    public Object[] removeSelectedItems()
    {
        int[] selRows = this.getSelectionRows();

        if(selRows == null)
            return new Object[0];

        ArrayList  values = new ArrayList  (selRows.length);
        ArrayList  nodes  = new ArrayList  (selRows.length);
        DefaultMutableTreeNode  candidate;
        TreePath   candidatePath;

        // Nodes are collected first and removed afterwards, because removing them inside this loop
        // would shift the row numbers of later selected paths.
        for(int i = 0; i < selRows.length; i++)
        {
            candidatePath = this.getPathForRow(selRows[i]);
            candidate = (DefaultMutableTreeNode)candidatePath.getLastPathComponent();

            if(candidate.isLeaf() && candidate.getParent() != this.rootNode)
            {
                values.add(candidate.getUserObject());
                nodes.add(candidate);
            }
        }

        Iterator it = nodes.iterator();

        // Each removal goes through the model, so the tree is told about every removed node.
        while(it.hasNext())
            this.treeModel.removeNodeFromParent((MutableTreeNode)it.next());

        return values.toArray();
    }

    public StudentQuestion[] getStudentQuestions()
    {
        // The cast below relies on every leaf in this group holding a StudentQuestion, which
        // setTreeData and addItems keep.
        int leafCount = this.studentQuestionsNode.getChildCount();
        StudentQuestion[] values = new StudentQuestion[leafCount];
        DefaultMutableTreeNode  leaf;

        for(int i = 0; i < leafCount; i++)
        {
            leaf = (DefaultMutableTreeNode)this.studentQuestionsNode.getChildAt(i);
            values[i] = (StudentQuestion)leaf.getUserObject();
        }

        return values;
    }

    public SentQuestion[] getSentQuestions()
    {
        int                     leafCount = this.sentQuestionsNode.getChildCount();
        SentQuestion[]          values = new SentQuestion[leafCount];
        DefaultMutableTreeNode  leaf;

        for(int i = 0; i < leafCount; i++)
        {
            leaf = (DefaultMutableTreeNode)this.sentQuestionsNode.getChildAt(i);
            values[i] = (SentQuestion)leaf.getUserObject();
        }

        return values;
    }

    /**
     * Survey questions come first, then student questions. Example: 2 survey and 3 student items
     * give an array of 5, with survey items at 0 and 1 and student items at 2 to 4.
     */
    public Object[] getAllItems()
    {
        SentQuestion[] sntQ = this.getSentQuestions();
        StudentQuestion[] stdQ = this.getStudentQuestions();
        Object[] all = new Object[sntQ.length + stdQ.length];
        int count = 0;

        for(int i=0; i < sntQ.length; i++)
            all[count++] = sntQ[i];

        for(int i=0; i < stdQ.length; i++)
            all[count++] = stdQ[i];

        return all;
    }


    public Object[] removeAllItems()
    {
        // Items are read before reset clears the nodes.
        Object[] all = this.getAllItems();
        this.reset();
        return all;
    }
    
    public void addItems( Object[] items)
    {
        Object item;
        DefaultMutableTreeNode leaf;
        boolean sntAdded = false;
        boolean stdAdded = false;

        // Each item is appended at the end of its group through the model. An item of any other
        // class throws IllegalArgumentException, but items before it stay in the tree and their
        // groups are not expanded.
        for(int i = 0; i < items.length; i++)
        {
            item = items[i];

            if(item instanceof SentQuestion)
            {
                sntAdded = true;
                leaf = new DefaultMutableTreeNode(item);
                this.treeModel.insertNodeInto(leaf, this.sentQuestionsNode, this.sentQuestionsNode.getChildCount());
            }
            else if(item instanceof StudentQuestion)
            {
                stdAdded = true;
                leaf = new DefaultMutableTreeNode(item);
                this.treeModel.insertNodeInto(leaf, this.studentQuestionsNode, this.studentQuestionsNode.getChildCount());
            }
            else
                throw new IllegalArgumentException("Argument items contains illegal object: " + item);
        }

        // A group is expanded only when this call added something to it.
        if(sntAdded)
            this.expandPath(new TreePath(this.sentQuestionsNode.getPath()));

        if(stdAdded)
            this.expandPath(new TreePath(this.studentQuestionsNode.getPath()));
    }

    public void reset()
    {
        // removeAllChildren bypasses the model, so the structure change on the root is what
        // updates the view.
        this.sentQuestionsNode.removeAllChildren();
        this.studentQuestionsNode.removeAllChildren();
        this.treeModel.nodeStructureChanged(this.rootNode);
    }
}
