package com.lanvenor.core.protocol;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read view of FormattedText. Text, list, smiley and link are alternatives, and getTypeCase
 * reports which one is set.
 */
public interface FormattedTextOrBuilder extends MessageOrBuilder
{

    /**
     * <code>.core.FormattedText.Link link = 4;</code>
     *
     * @return The link.
     */
    FormattedText.Link getLink();

    /**
     * <code>.core.FormattedText.Link link = 4;</code>
     */
    FormattedText.LinkOrBuilder getLinkOrBuilder();

    /**
     * <code>.core.FormattedText.List list = 2;</code>
     *
     * @return The list.
     */
    FormattedText.List getList();

    /**
     * <code>.core.FormattedText.List list = 2;</code>
     */
    FormattedText.ListOrBuilder getListOrBuilder();

    /**
     * <code>.core.FormattedText.Smiley smiley = 3;</code>
     *
     * @return The smiley.
     */
    FormattedText.Smiley getSmiley();

    /**
     * <code>.core.FormattedText.Smiley smiley = 3;</code>
     */
    FormattedText.SmileyOrBuilder getSmileyOrBuilder();

    /**
     * <code>.core.FormattedText.Text text = 1;</code>
     *
     * @return The text.
     */
    FormattedText.Text getText();

    /**
     * <code>.core.FormattedText.Text text = 1;</code>
     */
    FormattedText.TextOrBuilder getTextOrBuilder();

    /**
     * Tells which of the four alternatives is currently set, if any.
     */
    FormattedText.TypeCase getTypeCase();

    /**
     * The has methods distinguish an unset field from one set to an empty message, which the get
     * methods cannot.
     */
    boolean hasLink();

    boolean hasList();

    boolean hasSmiley();

    /**
     * <code>.core.FormattedText.Text text = 1;</code>
     *
     * @return Whether the text field is set.
     */
    boolean hasText();

}
