/*
 * Turns VAST XML into a VastModel. parse reads the DOM, orders the root's Ad elements by sequence,
 * and builds one VastCreative per Ad from its first InLine and its first Wrapper, each read by
 * part. part reads the linear creative's fields and trackers and the companions. It uses children
 * for direct child elements and all for every descendant, and text turns blank content into null
 * so that empty elements drop out.
 */
package vast

import model.TrackerItem
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * A VAST document: its ads in the order they are to play, and the document's own error URL (an
 * empty VAST, which has no ad, may carry one).
 */
class VastModel(val creatives: List<VastCreative>, val errorUrl: String?) {

    companion object {
        /** Reads VAST XML (versions 2 to 4); throws on XML that isn't a VAST document. */
        @JvmStatic
        fun parse(xml: String): VastModel {
            // The entity resolver answers every external entity with empty input, so such entities
            // are read as empty rather than loaded from elsewhere.
            val root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .apply { setEntityResolver { _, _ -> InputSource(StringReader("")) } }
                .parse(InputSource(StringReader(xml.trim()))).documentElement
            require(root.tagName == "VAST") { "not a VAST document: <${root.tagName}>" }
            // An Ad without a numeric sequence sorts as 0, and sortedBy is stable, so ties keep
            // document order: sequences "2", none, "1" give none, "1", "2".
            val ads = root.children("Ad").sortedBy { it.getAttribute("sequence").toIntOrNull() ?: 0 }
            return VastModel(ads.map { ad ->
                VastCreative(ad.getAttribute("id").ifEmpty { null },
                    ad.children("InLine").firstOrNull()?.let(::part), ad.children("Wrapper").firstOrNull()?.let(::part))
            }, root.children("Error").firstOrNull()?.text())
        }

        private fun part(element: Element): VastCreative.Part {
            // all searches every descendant, so this is the first Linear anywhere under the InLine
            // or Wrapper, not only a direct child.
            val linear = element.all("Linear").firstOrNull()
            // Error, Impression and VASTAdTagURI come from direct children only. A MediaFile with
            // blank text is dropped, and a missing type or delivery attribute comes back from
            // getAttribute as an empty string, not null. For each Companion in turn, an
            // HTMLResource is preferred, then an IFrameResource, then a StaticResource, and the
            // first Companion that has one gives the companion.
            return VastCreative.Part(
                errorUrl = element.children("Error").firstOrNull()?.text(),
                impressions = element.children("Impression").mapNotNull { it.text() },
                trackers = linear?.let(::trackers).orEmpty(),
                clickThrough = linear?.all("ClickThrough")?.firstOrNull()?.text(),
                clickTrackings = linear?.all("ClickTracking").orEmpty().mapNotNull { it.text() },
                nonLinearClickThrough = element.all("NonLinearClickThrough").firstOrNull()?.text(),
                skipOffset = linear?.getAttribute("skipoffset")?.ifEmpty { null },
                duration = linear?.all("Duration")?.firstOrNull()?.text(),
                mediaFiles = linear?.all("MediaFile").orEmpty().mapNotNull { file ->
                    file.text()?.let { VastCreative.MediaFile(it, file.getAttribute("type"), file.getAttribute("delivery")) }
                },
                companionTrackers = element.all("Companion").flatMap(::trackers),
                companion = element.all("Companion").firstNotNullOfOrNull { companion ->
                    listOf("HTMLResource", "IFrameResource", "StaticResource").firstNotNullOfOrNull { companion.children(it).firstOrNull()?.text() }
                },
                adTagUri = element.children("VASTAdTagURI").firstOrNull()?.text()
            )
        }

        /**
         * A Tracking with a blank URL is dropped; one without an event attribute gets an empty
         * event.
         */
        private fun trackers(element: Element) = element.all("Tracking").mapNotNull { tracking ->
            tracking.text()?.let { TrackerItem(tracking.getAttribute("event"), it) }
        }

        private fun Element.children(tag: String) =
            (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }

        private fun Element.all(tag: String) =
            getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

        /**
         * Trimmed text content, null when blank, so mapNotNull and ?. skip empty elements.
         */
        private fun Element.text() = textContent?.trim()?.ifEmpty { null }
    }
}
