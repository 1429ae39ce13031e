/*
 * Converts a backend table of contents into the stored form. Sections and entries missing an id or
 * title are dropped, and unset visibility and numbering flags default to true and false.
 */
package usecase

import org.iu.learn.data.local.model.TableOfContentsLocalData
import org.iu.learn.data.remote.model.TableOfContentsData

/** The table of contents as the device keeps it: sections and entries without an id or title are left out; unset flags count as visible and not numbered. */
internal fun TableOfContentsData?.toLocal(): TableOfContentsLocalData = TableOfContentsLocalData(
    frontmatter = this?.frontmatter?.toLocal(),
    content = this?.content?.toLocal(),
    hasBackmatter = this?.hasBackmatter ?: false,
    backmatter = this?.backmatter?.toLocal(),
)

/**
 * A null sections list stays null rather than becoming empty.
 */
private fun TableOfContentsData.Sections.toLocal() = TableOfContentsLocalData.Sections(
    sections?.mapNotNull { section ->
        val id = section?.id ?: return@mapNotNull null
        val title = section.title ?: return@mapNotNull null
        TableOfContentsLocalData.Sections.Section(
            id, title, section.description, section.isVisible ?: true, section.isNumbered ?: false, section.numbering, null, section.imageHref,
            section.entries?.mapNotNull { entry ->
                val entryId = entry?.id ?: return@mapNotNull null
                val entryTitle = entry.title ?: return@mapNotNull null
                TableOfContentsLocalData.Sections.Section.Entry(
                    entryId, entryTitle, entry.description, entry.isVisible ?: true, entry.isNumbered ?: false, entry.numbering, null,
                )
            },
        )
    }
)
