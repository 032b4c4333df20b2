// Stand-in for the ChatVideo backend's REST API (what the app's api.ChatService calls), on node:http.
// Bodies are read as JSON or as a form (application/x-www-form-urlencoded); answers are JSON.
'use strict';
const store = require('./store');
const sockets = require('./sockets');

// "METHOD /path" -> handler(req, body, params) returning [status, json]. A path part ":name" is a parameter.
const routes = [];

function route(method, path, handler) {
  const parts = path.split('/').filter(Boolean);
  routes.push({ method, parts, handler });
}

function match(r, method, parts) {
  if (r.method !== method || r.parts.length !== parts.length) return null;
  const params = {};
  for (let i = 0; i < parts.length; i++) {
    if (r.parts[i].startsWith(':')) params[r.parts[i].slice(1)] = decodeURIComponent(parts[i]);
    else if (r.parts[i] !== parts[i]) return null;
  }
  return params;
}

function readBody(req) {
  return new Promise(resolve => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
      const text = Buffer.concat(chunks).toString('utf8');
      const type = req.headers['content-type'] || '';
      if (type.includes('application/json')) {
        try { resolve(JSON.parse(text || '{}')); } catch (e) { resolve({}); }
      } else {
        resolve(Object.fromEntries(new URLSearchParams(text)));
      }
    });
  });
}

function send(res, status, json) {
  const text = JSON.stringify(json);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

// Tests only: path -> how its next request goes ({ status, delay }, see /test/next).
const nextRequest = {};

// The node:http request handler. Requests for /socket.io/ never get here (Socket.IO takes them first).
async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const parts = url.pathname.split('/').filter(Boolean);
  const next = nextRequest[url.pathname];
  if (next) {
    delete nextRequest[url.pathname];
    if (next.delay) await new Promise(resolve => setTimeout(resolve, next.delay));
    if (next.status) {
      await readBody(req);
      return send(res, next.status, { error: 'failed' });
    }
  }
  for (const r of routes) {
    const params = match(r, req.method, parts);
    if (params) {
      const body = await readBody(req);
      Object.assign(params, Object.fromEntries(url.searchParams));
      const [status, json, type] = r.handler(req, body, params);
      // A handler that names a content type answers raw bytes (a stored upload, a page).
      if (type) {
        res.writeHead(status, { 'Content-Type': type, 'Content-Length': json.length });
        return res.end(json);
      }
      return send(res, status, json);
    }
  }
  send(res, 404, { error: 'not_found' });
}

// Find-or-create by Android id (field "aaid") and country (field "country", used only when creating).
// Answers UsuarioConfig: { user, config }.
route('POST', '/api/usuarios/aaid', (req, body) => {
  if (!body.aaid) return [400, { error: 'aaid_required' }];
  const user = store.findOrCreateByAAID(body.aaid, body.country);
  return [200, { user, config: store.config }];
});

// Tests only: forget every user and room (the default room is made again).
route('POST', '/test/reset', () => {
  sockets.disconnectAll();
  store.reset();
  for (const path in nextRequest) delete nextRequest[path];
  return [200, { ok: true }];
});

// Tests only: the next request to "path" (e.g. /api/mod_photo) is answered "delay" ms late, and with
// "status" (when given) and { error } instead of its handler's answer, as a slow or failing server would.
route('POST', '/test/next', (req, body) => {
  nextRequest[body.path] = { status: Number(body.status) || 0, delay: Number(body.delay) || 0 };
  return [200, { ok: true }];
});

module.exports = { handle, route };
