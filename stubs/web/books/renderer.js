// Stand-in for the book renderer's script, shared by the book pages under stubs/web/books: the backend stand-in serves it
// inside each page in place of <script src="renderer.js"></script>, since the app stores a book's page alone.
function post(topic, payload) { if (window.Android) Android.postMessage(JSON.stringify({topic: topic, payload: payload || {}}), ""); }
function screen() {
  var e = document.documentElement;
  post("ScreenUpdateEvent", {screenPosition: {height: window.innerHeight, width: window.innerWidth, totalHeight: e.scrollHeight, totalWidth: e.scrollWidth, offsetLeft: 0, offsetTop: window.scrollY, x: window.scrollX}});
}
window.readerApi = {
  receive: function (message) {
    var p = message.payload;
    if (message.topic === "LoadBook") { post("LoadComplete", {}); screen(); }
    else if (message.topic === "ScrollToAnchor") { var a = document.getElementById(p.anchorId); if (a) a.scrollIntoView(); screen(); }
    else if (message.topic === "ScrollTo") { window.scrollTo(p.x, p.y); screen(); }
    else if (message.topic === "Search") search(p.string, p.color.background);
    else if (message.topic === "ChangeSettings") applySettings(p);
    else if (message.topic === "UpsertAnchors") { showAnchors(p.anchoredElements, p.isDeletingMissing); }
  }
};
// Marks the first match of the query in each text node and answers with the matches, ten to a batch.
function search(query, color) {
  document.querySelectorAll("mark.search").forEach(function (m) { var parent = m.parentNode; m.replaceWith(m.textContent); parent.normalize(); });
  var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT), nodes = [], results = [], q = query.toLowerCase();
  while (walker.nextNode()) if (walker.currentNode.parentNode.nodeName !== "SCRIPT") nodes.push(walker.currentNode);
  nodes.forEach(function (node) {
    var i = node.nodeValue.toLowerCase().indexOf(q);
    if (!q || i < 0) return;
    var match = node.splitText(i), mark = document.createElement("mark");
    match.splitText(q.length);
    mark.className = "search"; mark.id = "search-" + results.length; mark.style.background = color;
    match.parentNode.replaceChild(mark, match); mark.appendChild(match);
    var place = mark.closest("[data-unit]");
    results.push({id: mark.id, type: "search", location: {unitIndex: place ? +place.dataset.unit : 0, cycleIndex: place ? +place.dataset.cycle : 0}, text: {selectedContent: mark.parentNode.textContent.slice(0, 120)}});
  });
  for (var b = 0; b === 0 || b < results.length; b += 10) post("CompiledSearchResultAnchors", {searchResultsBatch: results.slice(b, b + 10), isFinalBatch: b + 10 >= results.length});
}
// Font size, OpenDyslexic and bionic reading (the first half of each word in bold).
function applySettings(s) {
  document.body.style.fontSize = (100 * (s.fontSizeMultiplier || 1)) + "%";
  document.body.style.fontFamily = s.fontFamily === "open_dyslexic" ? "OpenDyslexic, sans-serif" : "";
  document.querySelectorAll("p, li").forEach(function (e) {
    if (e.dataset.text === undefined) e.dataset.text = e.textContent;
    e.textContent = e.dataset.text;
    if (!s.bionicReading.isEnabled) return;
    e.textContent = "";
    e.dataset.text.split(/(\s+)/).forEach(function (w) {
      var b = document.createElement("b");
      b.textContent = w.slice(0, Math.ceil(w.trim().length / 2));
      e.appendChild(b);
      e.appendChild(document.createTextNode(w.slice(b.textContent.length)));
    });
  });
}
document.addEventListener("click", function () { post("InputEvent", {type: "tap"}); });
var anchors = {};
function showAnchors(elements, isDeletingMissing) {
  if (isDeletingMissing) anchors = {};
  elements.forEach(function (a) { anchors[a.id] = a; });
  var list = document.getElementById("anchors"); list.innerHTML = "";
  Object.keys(anchors).forEach(function (id) { var a = anchors[id]; if (a.type === "position") return; var li = document.createElement("li"); li.textContent = a.type + ": " + ((a.text && a.text.selectedContent) || id); li.onclick = function () { post("AnchorClicked", {anchoredElement: a}); }; list.appendChild(li); });
}
function place(node) {
  var unit = null, e = document.documentElement;
  document.querySelectorAll("h2[data-unit]").forEach(function (h) {
    var before = node ? h.compareDocumentPosition(node) & Node.DOCUMENT_POSITION_FOLLOWING : h.getBoundingClientRect().top <= 1;
    if (before) unit = +h.dataset.unit;
  });
  return {unitIndex: unit, percentage: window.scrollY / Math.max(1, e.scrollHeight - window.innerHeight)};
}
document.addEventListener("mouseup", function () {
  var s = window.getSelection(), text = s ? s.toString() : "";
  if (!text) return;
  post("TextSelected", {text: {selectionType: "text", selectedContent: text}});
  post("AnchoredElement", {id: "hl-" + Date.now(), type: "highlight", color: {background: "normal"}, location: place(s.anchorNode), text: {selectionType: "text", selectedContent: text}});
});
document.getElementById("bookmark").addEventListener("click", function () { post("AnchoredElement", {id: "bm-" + Date.now(), type: "bookmark", location: place(null)}); });
window.addEventListener("scroll", function () { post("AnchoredElement", {id: "position", type: "position", location: place(null)}); });
window.addEventListener("scroll", function () { post("InputEvent", {type: "scroll"}); screen(); if (window.innerHeight + window.scrollY >= document.documentElement.scrollHeight) post("BookFinished"); });
post("ContentReady");
